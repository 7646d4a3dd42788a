#!/bin/sh
# Unpacks the Android libraries (aar) into the build, makes R with aapt, and tells Robolectric
# where the manifest and the resources are. Run by Maven in the initialize phase.
set -e
cd "$(dirname "$0")/.."
B=$(pwd)
T=$B/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-x" "$T/generated-sources/r"
# Unzips the classes of a jar; a jar without META-INF is not an error (unzip's code 11).
unjar() {
    unzip -qqo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
}
pkgs=""
res=""
for a in "$T"/aar/*.aar "$T"/aar/*.jar; do
    n=$(basename "$a")
    d=$T/aar-x/$n
    case "$n" in
    *.jar) unjar "$a" "$T/classes"; continue ;;
    esac
    [ -d "$d" ] || unzip -qqo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$T/classes"; fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unjar "$j" "$T/classes"; fi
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
    unjar "$d/classes.jar" "$T/test-classes"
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
