#!/bin/sh
# Unpacks the Android libraries (aar) into the build, makes R with aapt, and tells Robolectric
# where the manifest and the resources are. Run by Maven in the initialize phase.
set -e
cd "$(dirname "$0")/.."
B=$(pwd)
T=$B/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-x" "$T/generated-sources/r"
pkgs=""
res=""
for a in "$T"/aar/*.aar "$T"/aar/*.jar; do
    n=$(basename "$a")
    d=$T/aar-x/$n
    case "$n" in
    *.jar) unzip -qqo "$a" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; continue ;;
    esac
    [ -d "$d" ] || unzip -qqo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$d/res" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs:$p"
        res="$res -S $d/res"
    fi
done
for a in "$T"/test-aar/*.aar; do
    d=$T/aar-x/$(basename "$a")
    [ -d "$d" ] || unzip -qqo "$a" -d "$d"
    unzip -qqo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.mideno.jiaoyu
PROPS
