#!/bin/sh
# Puts the classes of the AARs in target/deps into target/classes, and writes for each AAR its R
# class from its R.txt (an AAR brings none): a resource keeps one distinct non-zero id in every
# package (views are tagged with them), styleable indices stay as given.
set -e
cd target
rm -rf aar && mkdir -p aar classes generated-sources/r
for aar in deps/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "aar/$name"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml R.txt -d "aar/$name" 2>/dev/null || true
    [ -f "aar/$name/classes.jar" ] && unzip -q -o "aar/$name/classes.jar" -d classes -x 'META-INF/MANIFEST.MF'
    if [ -s "aar/$name/R.txt" ]; then
        package=$(grep -o 'package="[^"]*"' "aar/$name/AndroidManifest.xml" | cut -d'"' -f2)
        echo "$package" > "aar/$name/package"
    fi
done
for jar in deps/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes -x 'META-INF/MANIFEST.MF'
done
awk '
    FNR == 1 {
        if (out != "") { print "}\n}" > out; close(out) }
        dir = FILENAME; sub(/\/R\.txt$/, "", dir)
        getline package < (dir "/package"); close(dir "/package")
        path = package; gsub(/\./, "/", path)
        system("mkdir -p generated-sources/r/" path)
        out = "generated-sources/r/" path "/R.java"; type = ""
        print "package " package ";\npublic final class R {" > out
    }
    $2 != type { if (type != "") print "}" > out; type = $2; print "public static final class " type " {" > out }
    $1 == "int[]" { line = $0; sub(/^int\[\] styleable [^ ]+ /, "", line); print "public static int[] " $3 " = " line ";" > out; next }
    type == "styleable" { print "public static int " $3 " = " $4 ";" > out; next }
    {
        if (!((type, $3) in ids)) ids[type, $3] = 2130706432 + (++n)
        print "public static int " $3 " = " ids[type, $3] ";" > out
    }
    END { if (out != "") print "}\n}" > out }
' $(ls aar/*/package | sed 's/package$/R.txt/')
