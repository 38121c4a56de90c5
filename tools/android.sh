#!/bin/bash
# Android build steps Maven cannot do itself; run by exec-maven-plugin at generate-sources,
# after maven-dependency-plugin wrote target/aars.txt (the AAR files of the module's tree).
#   android.sh classes JAVA_HOME MODULE TARGET          -> AAR classes.jar + libs/*.jar into TARGET/classes
#   android.sh res     JAVA_HOME MODULE TARGET [UPSTREAM_MODULE...]
#       -> aapt: TARGET/android/resources.ap_, R.java for the module's package (non-final ids) and
#          R stubs for every AAR/upstream package, view bindings, test_config.properties for Robolectric
set -euo pipefail
mode=$1 jdk=$2 module=$3 target=$4; shift 4
tools=$(cd "$(dirname "$0")" && pwd)
work=$target/android gen=$target/generated-sources/android
rm -rf "$work" "$gen"; mkdir -p "$work/aar" "$gen"

has_unzip=$(command -v unzip || true)
unzip_() {  # ZIP DEST [FILE or DIR/ ...]: Debian's unzip if present (fast), else the JDK's jar
  local z=$1 d=$2 e u=() j=(); shift 2; mkdir -p "$d"
  for e in "$@"; do case $e in */) u+=("$e*") j+=("${e%/}");; *) u+=("$e") j+=("$e");; esac; done
  if [ -n "$has_unzip" ]; then   # exit 11 = some named entry is absent, which is fine
    local out; out=$(unzip -qo "$z" "${u[@]}" -d "$d" 2>&1) || [ $? = 11 ] || { echo "$out" >&2; return 1; }
  else (cd "$d" && "$jdk/bin/jar" xf "$z" "${j[@]}"); fi
}
list_() { if [ -n "$has_unzip" ]; then unzip -Z1 "$1"; else "$jdk/bin/jar" tf "$1"; fi; }
IFS=: read -ra aars < "$target/aars.txt" || true

if [ "$mode" = classes ]; then
  rm -rf "$target/classes"
  for f in "${aars[@]}"; do unzip_ "$f" "$work/aar/$(basename "$f" .aar)" classes.jar libs/; done
  for j in "$work"/aar/*/classes.jar "$work"/aar/*/libs/*.jar; do
    [ -f "$j" ] || continue
    for k in $(list_ "$j" | grep '^META-INF/.*\.kotlin_module$'); do   # merging must not lose one
      [ -e "$target/classes/$k" ] && { echo "$j: $k already taken by another AAR" >&2; exit 1; }
    done
    unzip_ "$j" "$target/classes"
  done
  rm -f "$target"/classes/module-info.class "$target"/classes/META-INF/MANIFEST.MF
  exit 0
fi
for f in "${aars[@]}"; do unzip_ "$f" "$work/aar/$(basename "$f" .aar)" AndroidManifest.xml R.txt res/; done

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
man=$module/src/test/AndroidManifest.xml; [ -f "$man" ] || man=$module/src/main/AndroidManifest.xml  # optional test manifest
pkg=$(pkg_of "$man"); [ -n "$pkg" ] || { echo "$man: no package=\"...\"" >&2; exit 1; }
res=$work/res; mkdir -p "$res"; S=(); P=()
for m in "$module" "$@"; do                       # own res first: the first -S wins on duplicates
  [ -n "$m" ] || continue
  [ -d "$m/src/main/res" ] && cp -r "$m/src/main/res" "$res/_$(basename "$m")" && S+=(-S "$res/_$(basename "$m")")
  [ "$m" != "$module" ] && P+=("$(pkg_of "$m/src/main/AndroidManifest.xml")")
done
# test-only res (layouts and attributes the tests inflate), linked after the module's own
[ -d "$module/src/test/res" ] && cp -r "$module/src/test/res" "$res/_test" && S+=(-S "$res/_test")
for d in "$work"/aar/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] && cp -r "$d/res" "$res/$n" && S+=(-S "$res/$n")
  [ -s "$d/R.txt" ] && P+=("$(pkg_of "$d/AndroidManifest.xml")")
done

# aapt2-only syntax in AAR res -> equivalent aapt (v1) syntax; nothing is dropped
find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?#<attr name="\2"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
grep -rh '<macro ' "$res" | sed -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s\#@macro/\1\\b\#\2\#g#' > "$work/macros.sed" || true
if [ -s "$work/macros.sed" ]; then   # aapt2 macros are compile-time text substitution
  grep -rlZ '@macro/\|<macro ' "$res" | xargs -0 sed -i -E -f "$work/macros.sed" -e '/<macro /d'
fi
find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +   # forward refs

# framework-res.apk is API 29: add the newer framework names AARs use, at their real ids
aapt package -f -x -M "$tools/framework-extra/AndroidManifest.xml" -S "$tools/framework-extra/res" -F "$work/framework-extra.apk"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$man" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$work/framework-extra.apk" \
  "${S[@]}" $(for a in "$module/src/main/assets" "$module/src/test/assets"; do [ -d "$a" ] && echo -A "$a"; done) \
  -J "$gen" -F "$work/resources.ap_" > "$work/aapt.log" 2>&1 || { grep -v ResourceType "$work/aapt.log" >&2; exit 1; }

# R: one real class for the module's package; every other package gets a stub whose nested
# classes extend it (static fields resolve through the superclass), so all ids agree
R=$gen/${pkg//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
types=$(sed -n 's/.*public static class \([a-z_]*\) .*/\1/p' "$R")
for p in $(printf '%s\n' "${P[@]}" | sort -u); do
  [ "$p" = "$pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static class $t extends $pkg.R.$t {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done

# view binding classes (AGP's viewBinding = true) for this module's own layouts
for r in "$module/src/main/res" "$module/src/test/res"; do
  [ -d "$r" ] && "$jdk/bin/java" "$tools/ViewBindings.java" "$pkg" "$gen" "$r"
done

# Robolectric (binary resources) finds the compiled resources through this file
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$man
android_resource_apk=$work/resources.ap_
android_custom_package=$pkg
EOF
