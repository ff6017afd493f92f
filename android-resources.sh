#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path (androidx.test ones on the test class path only),
# and runs Debian's aapt to make R and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
res=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    case $(basename "$aar") in
        androidx.test.*) out=target/test-classes ;;
        *) out=target/classes ;;
    esac
    mkdir -p "$out"
    if [[ -f $dir/classes.jar ]]; then (cd "$out" && jar xf "$top/$dir/classes.jar"); fi
    if [[ -d $dir/res ]]; then res+=(-S "$dir/res"); fi
done
mkdir -p target/generated-sources/r target/tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview:com.github.rahatarmanahmed.cpv \
    -J target/generated-sources/r -F target/resources.ap_
