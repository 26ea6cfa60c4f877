#!/bin/sh
# Run by exec-maven-plugin after maven-dependency-plugin copied every AAR to target/aar/.
# Unpacks them, adds their classes to target/classes, compiles all res/ with aapt v1 into R classes plus
# target/resources.ap_, and points Robolectric at them.
set -e
T=$PWD/target; RES=; PKGS=
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  # aapt v1 lacks the <id> tag, rejects a format on android: attrs, and forward @id/ references
  find $d/res -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id /<item type="id" /g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  RES="$RES -S $d/res" && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/r --extra-packages ${PKGS#:} -F $T/resources.ap_
${JAVA_HOME:+$JAVA_HOME/bin/}javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
