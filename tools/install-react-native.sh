#!/usr/bin/env bash
# Installs React Native's Java classes (classes.jar of the release AAR shipped in the
# npm package) into the local Maven repository as com.facebook.react:react-native:<ver>:jar.
# Does nothing when that jar is already installed. Needs: npm, tar, unzip, mvn.
set -euo pipefail

RN_VERSION="${RN_VERSION:-0.70.15}"
M2_REPO="${M2_REPO:-$HOME/.m2/repository}"
INSTALLED="$M2_REPO/com/facebook/react/react-native/$RN_VERSION/react-native-$RN_VERSION.jar"

if [ -f "$INSTALLED" ]; then
  echo "react-native $RN_VERSION already installed: $INSTALLED"
  exit 0
fi

WORK="$(mktemp -d)"
trap 'rm -rf "$WORK"' EXIT
cd "$WORK"

npm pack --silent "react-native@$RN_VERSION" >/dev/null
AAR="package/android/com/facebook/react/react-native/$RN_VERSION/react-native-$RN_VERSION-release.aar"
tar -xzf "react-native-$RN_VERSION.tgz" "$AAR"
unzip -q "$AAR" classes.jar

mvn -q -B -Dmaven.repo.local="$M2_REPO" install:install-file \
  -Dfile=classes.jar \
  -DgroupId=com.facebook.react -DartifactId=react-native -Dversion="$RN_VERSION" \
  -Dpackaging=jar

echo "installed react-native $RN_VERSION -> $INSTALLED"
