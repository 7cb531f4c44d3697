#!/usr/bin/env bash
# Maven(initialize)에서 부른다: AAR 을 풀어 classes 를 target/classes(테스트용은 target/test-classes)에 넣고,
# 앱과 모든 AAR 의 res/ 를 Debian 의 aapt 로 묶어 R.java(target/generated-sources/r)와 리소스 APK 를 만든다.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
        [ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
        d=$T/aar/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
        if [ -d "$d/res" ] && [ "$scope" = main ]; then
            # aapt 1 은 <id name=.../> 태그를 못 읽는다: 같은 뜻의 <item type="id" .../> 로
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
# androidx.core 가 읽는 android:lStar(API 31)는 framework-res(API 29)에 없다: 실제 id 로 따로 묶는다
L=$T/lstar; mkdir -p "$L/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
cat > "$L/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L/lstar.apk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$FW" -I "$L/lstar.apk" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
