#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): unpacks the AndroidX/Material AARs that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes, adapts their
# res/ to Debian's aapt 10 and links them with the app's res/ into R classes and a resource apk.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r

packages=() res=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d $t/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # Libraries whose classes use their own R; androidx.coordinatorlayout's R.java is committed.
  [ -s "$d/R.txt" ] && [ "$p" != androidx.coordinatorlayout ] && packages+=("$p")
done

# aapt 10 knows framework resources up to API 29 and an older resource syntax.
rm -rf $t/aar/*/res/*-v3[0-9]
find $t/aar/*/res -name '*.xml' > $t/aar/resfiles
macros=$t/aar/macros.sed
grep -h '<macro name=' $(cat $t/aar/resfiles) \
  | sed -n 's|.*<macro name="\([^"]*\)">\(.*\)</macro>.*|s#@macro/\1\\b#\2#g|p' > $macros || true
xargs perl -pi -e '
  s/<id name=/<item type="id" name=/g; s#</id>#</item>#g;
  s/^\s*<macro name=.*\n//;
  s/<attr format="[^"]*" (name="android:)/<attr $1/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
  s/"\@id\//"\@+id\//g;
  s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g;
  s#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g;
' < $t/aar/resfiles
xargs sed -i -f $macros < $t/aar/resfiles

# The app's res/ comes first: with --auto-add-overlay the leftmost -S wins.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.apk
