#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs, runs aapt (R classes + resource apk for Robolectric)
# and makes the backend stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/backend"

res_dirs=()
packages=com.calrobex.freshnews.service
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt (v1) does not take these aapt2 forms
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

# aapt's API-29 framework does not know this API-33 attribute; Robolectric reads the manifest itself
mkdir -p "$T/aapt"
sed 's/android:enableOnBackInvokedCallback="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/aapt/AndroidManifest.xml" -I "$FW" \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets -J "$T/generated-sources/r" \
    --custom-package com.calrobex.freshnews --extra-packages "$packages" -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.calrobex.freshnews
PROPS

# the backend stand-in's certificate, for the host names it serves, and a trust store holding it
if [ ! -f "$T/backend/truststore.p12" ]; then
    san=$(awk '!/^#/ && $2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/backend/hosts)
    keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=backend -ext "SAN=$san" \
        -keystore "$T/backend/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$T/backend/backend.p12" -storepass changeit -file "$T/backend/backend.cer"
    keytool -importcert -noprompt -alias backend -file "$T/backend/backend.cer" \
        -keystore "$T/backend/truststore.p12" -storetype PKCS12 -storepass changeit
fi
