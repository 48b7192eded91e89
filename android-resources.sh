#!/usr/bin/env bash
# Run by Maven (generate-sources). Fetches the androidx artifacts of android-deps.txt, none of them
# transitively (their POMs name AARs as jars with strict version ranges), unpacks them where kotlinc and
# surefire see their classes, and builds target/payment.ap_ and the libraries' R classes with Debian's aapt
# from src/main/res and every AAR's res/.
set -euo pipefail
root=$PWD t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/android" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>androidx</artifactId><version>1</version><dependencies>'
  while IFS=': ' read -r g a v type scope; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done <android-deps.txt
  echo '</dependencies></project>'
} >"$t/android/pom.xml"
mvn -q -B -f "$t/android/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$t/android"

res=() pkgs=()
while IFS=': ' read -r g a v type scope; do
  f=$t/android/$a-$v.$type out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  [ "$type" = jar ] && { (cd "$out" && jar xf "$f"); continue; }
  d=$t/aar/$g.$a; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
  [ -d "$d/res" ] || continue
  # aapt1 knows neither <id name="x"/> nor attributes newer than framework-res.apk (API 29).
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e '/<attr name="android:lStar"\s*\/>/d' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done <android-deps.txt

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/payment.ap_"
# src/main/java holds the app's own R.java, whose ids res/values/public.xml pins.
rm "$t/generated-sources/r/com/example/payment/R.java"
# core reads the lStar index that the patch above dropped: it is the same as its own attribute's.
core=$t/generated-sources/r/androidx/core/R.java
lstar=$(sed -n 's/.*int ColorStateListItem_lStar\s*=\s*\([0-9]*\);.*/\1/p' "$core")
sed -i "s/\(.*\)int ColorStateListItem_lStar\s*=.*/&\n\1int ColorStateListItem_android_lStar = $lstar;/" "$core"
