#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt on the app's resources:
# writes R for com.zenvotra.eschool, com.zenvotra.common, com.zenvotra.veducloud and each AAR's package.
set -e
BASE="$1"; TARGET="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/aar-classes" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r" "$TARGET/aar-x"
RES_ARGS=(); PKGS="com.zenvotra.common:com.zenvotra.veducloud"
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$TARGET/aar-x/$name"
    if [ ! -d "$x" ]; then
      mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
      if [ -f "$x/classes.jar" ]; then
        unzip -q -o "$x/classes.jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        unzip -q -o "$x/classes.jar" -x 'META-INF/*' -d "$TARGET/aar-classes" || [ $? -eq 11 ]
      fi
    fi
    if [ "$3" = res ]; then
      [ -d "$x/res" ] && RES_ARGS+=(-S "$x/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
    fi
  done
}
unpack "$TARGET/aars" "$TARGET/classes" res
[ -d "$TARGET/testaars" ] && for aar in "$TARGET/testaars"/*.aar; do
  [ -e "$TARGET/aars/$(basename "$aar")" ] && rm -f "$aar"
done
unpack "$TARGET/testaars" "$TARGET/test-classes" nores
ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" --extra-packages "$PKGS"
