#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support AARs that target/aar holds, puts their
# classes into one jar, makes R with Debian's aapt over the app's and the AARs' res, writes
# Robolectric's test_config.properties, and builds libNativeImageProcessor with gcc.
set -euo pipefail
cd "$(dirname "$0")"
t=target
# Nothing to do when the outputs are newer than every input.
if [ -f $t/native/libNativeImageProcessor.so ] && [ -z "$(find src/main pom.xml -newer $t/native/libNativeImageProcessor.so \
        -not -path 'src/main/java*' 2>/dev/null)" ]; then
    exit 0
fi
rm -rf $t/aar-x $t/aar-classes $t/generated-sources/r
mkdir -p $t/aar-x $t/aar-classes $t/aar-jars $t/generated-sources/r $t/robolectric/com/android/tools $t/native
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/aar-classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
rm -f $t/aar-jars/support.jar
(cd $t/aar-classes && zip -q -r ../aar-jars/support.jar .)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
root=$(pwd)
cat > $t/robolectric/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.ixrador.phootmk
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/NativeImageProcessor.c \
    -o $t/native/libNativeImageProcessor.so
