#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars/{main,test},
# merges their classes into target/classes (test-only ones into target/test-classes), and runs
# Debian's aapt over src/main/res, src/main/assets and the AARs' resources: R.java for every R package the code
# uses goes to target/generated-sources/r, the resource table to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the code imports that the tree does not hold.
PACKAGES="com.velnenor.hdl.features.anytimetalk.voice:jp.co.draratro.agent.client:com.velnenor.hdl.uicomponents:com.velnenor.hdl.features.battery:com.velnenor.eg.xea20:com.velnenor.anytimetalk.voice:com.velnenor.anytimetalk.core"

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
RES_ARGS=()
for scope in main test; do
    out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
    for aar in "$T/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # A test-scope AAR that the main scope holds too is taken once, from main.
        [ "$scope" = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
        dir="$T/aar/$name"
        if [ ! -e "$dir/.unpacked" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
            for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -e "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
            done
            rm -rf "$out/META-INF"
            touch "$dir/.unpacked"
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES_ARGS+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            PACKAGES="$PACKAGES:$pkg"
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"
# The tree holds the app's own Manifest class (its permission names); aapt's copy is dropped.
rm -f "$T/generated-sources/r/com/velnenor/hostapp/xea20/Manifest.java"
