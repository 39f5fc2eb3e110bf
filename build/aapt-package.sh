#!/usr/bin/env bash
# Unpacks the support-library AARs, puts their classes on the class path and runs Debian's aapt,
# which writes R.java (final constants) and target/resources.ap_ for Robolectric.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
AAR_DIR="$TARGET/aar"
OUT_APK="$TARGET/resources.ap_"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"

unpack() { # $1 archive, $2 dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1"); fi
}

extract_classes() { # $1 unpacked aar dir, $2 classes dir
  mkdir -p "$2"
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unpack "$jar" "$2"
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}

mkdir -p "$AAR_DIR" "$TARGET/classes" "$TARGET/test-classes"
for aar in "$TARGET"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -d "$AAR_DIR/$name" ] || [ "$aar" -nt "$AAR_DIR/$name" ]; then
    rm -rf "$AAR_DIR/$name"; unpack "$aar" "$AAR_DIR/$name"
  fi
  [ "$TARGET/classes/.aar-stamp" -nt "$aar" ] || extract_classes "$AAR_DIR/$name" "$TARGET/classes"
done
touch "$TARGET/classes/.aar-stamp"
for aar in "$TARGET"/aar-files-test/*.aar; do
  name=$(basename "$aar")
  [ -f "$TARGET/aar-files/$name" ] && continue
  dest="$TARGET/aar-test/${name%.aar}"
  rm -rf "$dest"; unpack "$aar" "$dest"
  extract_classes "$dest" "$TARGET/test-classes"
done

# up to date?
if [ -f "$OUT_APK" ] && [ -z "$(find "$MANIFEST" "$RES" "$TARGET/aar-files" "$BASEDIR/build/aapt-package.sh" \
     $( [ -d "$ASSETS" ] && echo "$ASSETS" ) -newer "$OUT_APK" -print -quit)" ]; then
  exit 0
fi

args=(-S "$RES")
pkgs=()
for d in "$AAR_DIR"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${args[@]}" -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" -J "$TARGET/generated-sources/r" -F "$OUT_APK"
