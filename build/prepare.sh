#!/bin/bash
# Puts the AARs that Maven resolved into the build: their classes into target/classes, their res
# (with the three forms Debian's aapt rejects rewritten) linked with the app's res by aapt into R
# classes and the binary resource package that Robolectric reads.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.xy.callshow.wonderful
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
IFS=: read -r -a AARS < $T/aar.classpath || true
KEY=$( (printf '%s\n' "${AARS[@]}"; find src/main/res src/main/AndroidManifest.xml -type f -exec md5sum {} +) | sort | md5sum | cut -d' ' -f1)
if [ -f $T/aars/.key ] && [ "$(cat $T/aars/.key)" = "$KEY" ] && [ -f $T/generated-sources/r/${APP//.//}/R.java ] && [ -f $T/resources.ap_ ]; then
  exit 0
fi
RES=(-S src/main/res); PKGS=()
for aar in "${AARS[@]}"; do
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/MANIFEST.MF' || [ $? = 11 ])
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "../../$j" -x 'META-INF/MANIFEST.MF' || [ $? = 11 ]); done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/classes.jar" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    n=$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$" || true)
    [ "$p" != "com.dorvonix.ok" ] && [ "${n:-0}" -gt 0 ] && PKGS+=("$p")
  fi
done
rm -rf $T/r-all; mkdir -p $T/r-all
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW "${RES[@]}" \
  -J $T/r-all --extra-packages "$EXTRA" -F $T/resources.ap_
mkdir -p $T/generated-sources/r/${APP//.//}
mv $T/r-all/${APP//.//}/R.java $T/generated-sources/r/${APP//.//}/R.java
find $T/r-all -name R.java > $T/r-all/list
javac -nowarn -d $T/classes @$T/r-all/list
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
P
echo "$KEY" > $T/aars/.key
