#!/bin/sh
# Android resources without the Android SDK: unpacks the AARs that Maven copied to target/aars,
# makes their res/ readable by Debian's aapt (aar-res-fix.pl), puts their classes in
# target/classes, and runs aapt once for the app and every library, writing R.java for the app
# and for each library package, R.txt and the resource apk that Robolectric reads.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -e
TARGET=$1
FRAMEWORK=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
mkdir -p "$AARS" "$GEN" "$TARGET/classes"
[ -s "$TARGET/framework-attrs.txt" ] || aapt dump resources "$FRAMEWORK" \
  | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$TARGET/framework-attrs.txt"
RES=""
for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -d "$dir/res" ] && perl "$BASE/tools/aar-res-fix.pl" "$dir/res" "$TARGET/framework-attrs.txt"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # an AAR may carry an empty classes.jar: unzip then exits with 1
      [ -f "$j" ] && { unzip -qo "$j" -d "$TARGET/classes" || [ $? -eq 1 ]; }
    done
    touch "$dir"
  fi
  [ -d "$dir/res" ] && RES="$RES -S $dir/res"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $RES \
  -I "$FRAMEWORK" -J "$GEN" -F "$TARGET/app.ap_" --output-text-symbols "$TARGET"
# one R class per library package, with that library's symbols and the app's final ids
for dir in "$AARS"/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && echo "$pkg $dir"
done > "$TARGET/library-packages.txt"
count=0
for pkg in $(cut -d' ' -f1 "$TARGET/library-packages.txt" | sort -u); do
  out=$GEN/$(echo "$pkg" | tr . /)
  mkdir -p "$out"
  grep "^$pkg " "$TARGET/library-packages.txt" | cut -d' ' -f2 | while read -r dir; do cat "$dir/R.txt"; done \
  | sort -u | awk -v pkg="$pkg" '
    FNR == NR { v[$2 " " $3] = substr($0, index($0, $4)); next }
    { key = $2 " " $3; if (!(key in v) || seen[key]++) next
      byType[$2] = byType[$2] "    public static final " $1 " " $3 " = " v[key] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in byType) print "  public static final class " t " {\n" byType[t] "  }"
      print "}"
    }' "$TARGET/R.txt" - > "$out/R.java"
  count=$((count + 1))
done
echo "aapt: R.java for the app + $count library packages"
