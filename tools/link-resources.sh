#!/usr/bin/env bash
# Runs at generate-sources. Unpacks the androidx AARs that Maven copied to target/aar: their classes
# go into target/classes (test AARs into target/test-classes), and their res/ is linked with the
# app's by Debian's aapt into the R classes and target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aar/$scope"/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        [ "$scope" = test ] && continue
        if [ -d "$d/res" ]; then
            # aapt v1 reads no <id name="x"/>, which aapt2 writes.
            find "$d/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$d/res")
        fi
        if [ -f "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
