# Unpacks the AARs onto the class path and links the resources with aapt (called by pom.xml).
set -e
R=$(cd "$(dirname "$0")" && pwd); B=$1; cd "$B"; mkdir -p aars classes test-classes generated-sources/r/galretor/app aapt
cat > J.java <<'J'
import com.android.tools.build.jetifier.processor.*;import java.io.File;
class J{public static void main(String[] a){Processor.Companion.createProcessor3(com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(),false,false,true,false,false,null).transform2(java.util.Set.of(new FileMapping(new File(a[0]),new File(a[1]))),true,false);}}
J
S=; P=galretor.core
for a in aar/*.aar aar-test/*.aar; do
  n=$(basename $a .aar); d=aars/$n; o=classes
  case $a in aar-test/*) [ -f aar/$n.aar ] && continue; o=test-classes;; esac
  if [ ! -d $d ]; then
    case $n in io.github.scwang90*) java -cp "$2" --source 17 J.java $a $d.aar; a=$d.aar;; esac
    unzip -qo $a -d $d
    [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  unzip -qo $d/classes.jar -d $o -x META-INF/MANIFEST.MF
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $o -x META-INF/MANIFEST.MF; done
  [ $o = classes ] || continue
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
echo "package galretor.app;public final class BuildConfig{public static final boolean DEBUG=true;public static final String SERVER_URL=\"http://127.0.0.1:$3/\";}" > generated-sources/r/galretor/app/BuildConfig.java
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$R/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$R/src/main/res" $S \
  --custom-package galretor.app --extra-packages $P -J generated-sources/r -F aapt/resources.ap_
