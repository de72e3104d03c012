#!/bin/sh
# Unpacks the AARs that Maven copied into target/ (their classes into the class output) and has
# Debian's aapt build R and resources.ap_ for the app and every AAR package in one call.
set -e
cd "$(dirname "$0")/../target"
res="" packages=""
for dir in aar aar-test; do
	out=classes
	[ "$dir" = aar-test ] && out=test-classes
	mkdir -p "$out"
	for aar in "$dir"/*.aar; do
		[ -e "$aar" ] || continue
		unpacked="${aar%.aar}"
		rm -rf "$unpacked"
		unzip -qo "$aar" -d "$unpacked"
		[ -f "$unpacked/classes.jar" ] && unzip -qo "$unpacked/classes.jar" -d "$out"
		[ "$dir" = aar ] || continue
		[ -d "$unpacked/res" ] && res="$res -S $unpacked/res"
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)"
	done
done
rm -rf generated-sources/r
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
	-S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
	-F resources.ap_ --extra-packages "${packages#:}"
# the project keeps its own com.mivilor.Manifest
rm -f generated-sources/r/com/mivilor/Manifest.java
