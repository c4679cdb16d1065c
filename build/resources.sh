#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test), puts their classes on the class path
# (target/classes, target/test-classes), compiles src/main/res with theirs through Debian's aapt into the
# R classes (target/generated-sources/r) and the resource apk that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/unpacked"

unpack() { # aar-dir class-dir
    local dir=$1 classes=$2
    [ -d "$dir" ] || return 0
    for aar in "$dir"/*/*.aar; do
        local name out
        name=$(basename "$aar" .aar)
        out="$T/unpacked/$name"
        if [ ! -d "$out" ]; then
            mkdir -p "$out"
            unzip -q -o "$aar" -d "$out"
        fi
        for jar in "$out/classes.jar" "$out"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; fi
        done
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# aapt rejects two forms in library values: <id name=…> and format= on android: attributes
res_args=()
packages=()
for out in "$T"/unpacked/*; do
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"( [^>]*name="android:)/<attr\1/g' {} +
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.garvavo.modernage
PROPS
