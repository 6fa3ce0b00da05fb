#!/bin/bash
# Unpacks the AARs: their classes go to target/aar-classes, their res/ join ours. Makes R for the app's packages
# and each AAR's package, and target/resources.ap_, which Robolectric loads through test_config.properties.
set -e
cd target
mkdir -p aar-classes generated-sources/r test-classes/com/android/tools
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && mkdir -p $d && unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d aar-classes
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
app=appyness.clicfraicheur   # the manifest's package; the module namespaces the code imports R from
extra=(appyness.clicfraicheur.GBCommerceModule appyness.clicfraicheur.GBPaymentMercadoPagoModule)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]} ${extra[*]}" | tr ' ' ':') \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" "$app" > test-classes/com/android/tools/test_config.properties
