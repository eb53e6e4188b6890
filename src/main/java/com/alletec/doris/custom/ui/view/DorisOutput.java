package com.alletec.doris.custom.ui.view;

import com.alletec.doris.DorisPlayerOutput;

/**
 * The app's listener: hears every player and ad event of a {@link com.alletec.doris.custom.ui.Doris}.
 */
public interface DorisOutput extends DorisPlayerOutput {
}
