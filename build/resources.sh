#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, maven-antrun-plugin):
# unpacks the AARs that maven-dependency-plugin copied to target/aar-libs and target/aar-test-libs,
# puts their classes into target/classes and target/test-classes, and links their resources with the
# app's (Debian's aapt2 against framework-res.apk) into target/resources.apk and the R classes, then
# tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
base=$1 framework=$2
cd "$base"
t=target
rm -rf $t/aar $t/flat $t/generated-sources/r
mkdir -p $t/aar $t/flat $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

unpack() { # <aar> <classes folder>
    local out=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    return 0
}

libs=() packages=()
for aar in $t/aar-libs/*.aar; do
    unpack "$aar" $t/classes
    out=$t/aar/$(basename "$aar" .aar)
    if [ -d "$out/res" ]; then
        aapt2 compile --dir "$out/res" -o "$t/flat/$(basename "$out").zip"
        libs+=("$t/flat/$(basename "$out").zip")
    fi
    if [ -s "$out/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in $t/aar-test-libs/*.aar; do
    [ -f "$aar" ] && unpack "$aar" $t/test-classes
done

aapt2 compile --dir src/main/res -o $t/flat/app.zip
echo "${libs[*]}" > $t/flat/libs.txt
aapt2 link -o $t/resources.apk -I "$framework" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --java $t/generated-sources/r --auto-add-overlay \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -R @$t/flat/libs.txt -R $t/flat/app.zip

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.apk
android_custom_package=info.garvotro.mostafazadesms
PROPS
