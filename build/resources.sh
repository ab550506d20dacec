#!/bin/sh
# Run by Maven before compiling, with the build directory T (target). Unpacks the support aars
# (their classes into T/classes, the test ones into T/test-aar/classes), then Debian's aapt makes
# com.evenwell.SetupWizard.R and the resource apk that Robolectric loads (T/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T=$1
mkdir -p $T/classes $T/test-aar/classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d.$$"
        [ -f "$d.$$/classes.jar" ] && unzip -qo "$d.$$/classes.jar" -d $T/classes -x 'META-INF/*'
        mv -T "$d.$$" "$d" 2>/dev/null || rm -rf "$d.$$"
    fi
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
for aar in $T/test-aar/*.aar; do
    unzip -p "$aar" classes.jar > "$aar.jar"
    unzip -qo "$aar.jar" -d $T/test-aar/classes
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
