#!/bin/bash
# Unpacks the AAR dependencies' classes into target/classes and links all resources with aapt.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); d=$t/aar-x/$n; rm -rf $d; mkdir -p $d; unzip -oq $a -d $d
  [ -f $d/classes.jar ] && unzip -oq $d/classes.jar -d $t/classes
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# The first commit's Manifest.java is the definition of com.obnetia.juer.Manifest.
rm -f $t/generated-sources/r/com/obnetia/juer/Manifest.java
