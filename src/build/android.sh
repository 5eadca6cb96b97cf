#!/usr/bin/env bash
# Run by Maven in "initialize": unpacks the AARs that maven-dependency-plugin copied to
# target/aars (classes into target/classes), builds the database asset from its SQL, and runs
# aapt for R.java and the resource apk that Robolectric reads (with the assets in it).
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/assets" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=() packages=skf.catalogue:us.feras.mdv:com.soltador.skfappkit:com.soltador.theme
for aar in "$t"/aars/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done

cp -r src/main/assets/. "$t/assets/"
sqlite3 "$t/assets/skf_ptp.sqlite" < src/main/sql/skf_ptp.sql

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=skf.catalogue
EOF
