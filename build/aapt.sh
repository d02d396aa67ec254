#!/usr/bin/env bash
# Unpacks the support library's AARs (Maven puts no AAR on a class path), puts their classes in
# target/classes (test-only ones in target/test-classes) and makes R with Debian's aapt.
# Usage: build/aapt.sh TARGET_DIR
set -e
project=$(cd "$(dirname "$0")/.." && pwd)
cd "$1"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=()
for kind in main test; do
  out=classes; [ "$kind" = test ] && out=test-classes
  for f in aars/$kind/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "aar/$n"
    if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d "$out"; fi
    if [ "$kind" = main ] && [ -d "aar/$n/res" ]; then res+=(-S "aar/$n/res"); fi
  done
done
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res[@]}" -A "$project/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout
