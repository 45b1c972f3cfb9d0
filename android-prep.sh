#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), cwd = project dir.
# In: target/aars-main.txt, target/aars-test.txt (dependency:build-classpath, includeTypes=aar, Maven order)
# Out: AAR classes in target/classes (test-only AARs in target/test-classes), R.java for the app and
#      every AAR package (compiled into target/classes), target/resources.ap_, test_config.properties
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=(); i=0
main=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  i=$((i+1)); d=$T/aars/$i-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/classes; grep -qxF "$aar" <<<"$main" || out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ $out = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# aapt v1 does not know aapt2-era syntax: <id name=".."/>, a format on android: attrs,
# forward @id/ references in layouts (aapt v1 needs @+id/ there)
find $T/aars -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
find $T/aars -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/generated-sources/r -name '*.java')
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenbelor.scanner
PROPS
