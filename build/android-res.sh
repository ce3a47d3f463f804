#!/bin/bash
# Unpacks AAR dependencies and runs Debian's aapt (v1) over the app's and the AARs' res/.
# Usage: android-res.sh BASEDIR BUILDDIR   (called by exec-maven-plugin at generate-sources)
# In:  BUILDDIR/aars/main/*.aar (compile+runtime scope), BUILDDIR/aars/test/*.aar (all scopes)
# Out: AAR classes unzipped into BUILDDIR/classes (main) or BUILDDIR/test-classes (test only),
#      R.java for the app and each AAR package in BUILDDIR/generated-sources/r,
#      compiled resources in BUILDDIR/resources.ap_ (for Robolectric's android_resource_apk).
set -euo pipefail
base=$1; out=$2
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar"
res_args=(); pkgs=(); declare -A seen=()
for kind in main test; do
  dest=$out/classes; [ "$kind" = test ] && dest=$out/test-classes
  for aar in "$out/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -n "${seen[$name]:-}" ] && continue
    seen[$name]=1
    dir=$out/aar/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" "${extra[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# BuildConfig, as the Android build makes it, from the manifest's versionCode.
code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$out/generated-sources/r/com/jallelio/drawportal"
printf 'package com.jallelio.drawportal;\n\npublic final class BuildConfig {\n    public static final int VERSION_CODE = %s;\n}\n' "$code" \
  > "$out/generated-sources/r/com/jallelio/drawportal/BuildConfig.java"
