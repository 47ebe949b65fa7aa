# Unpacks the AARs onto the class path and links the resources with aapt (called by pom.xml).
set -e
ROOT=$(cd "$(dirname "$0")" && pwd); BUILD=$1; cd "$BUILD"; mkdir -p aars classes test-classes generated-sources/r/galretor/app aapt
cat > Jetify.java <<'JAVA'
import com.android.tools.build.jetifier.processor.*;import java.io.File;
class Jetify{public static void main(String[] args){Processor.Companion.createProcessor3(com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(),false,false,true,false,false,null).transform2(java.util.Set.of(new FileMapping(new File(args[0]),new File(args[1]))),true,false);}}
JAVA
RES=; PACKAGES=galretor.core
for aar in aar/*.aar aar-test/*.aar; do
  name=$(basename $aar .aar); dir=aars/$name; out=classes
  case $aar in aar-test/*) [ -f aar/$name.aar ] && continue; out=test-classes;; esac
  if [ ! -d $dir ]; then
    case $name in io.github.scwang90*) java -cp "$2" --source 17 Jetify.java $aar $dir.aar; aar=$dir.aar;; esac
    unzip -qo $aar -d $dir
    [ -d $dir/res ] && find $dir/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  unzip -qo $dir/classes.jar -d $out -x META-INF/MANIFEST.MF
  for jar in $dir/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $out -x META-INF/MANIFEST.MF; done
  [ $out = classes ] || continue
  [ -d $dir/res ] && RES="$RES -S $dir/res"
  [ -s $dir/R.txt ] && PACKAGES=$PACKAGES:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2)
done
echo "package galretor.app;public final class BuildConfig{public static final boolean DEBUG=true;public static final String SERVER_URL=\"http://127.0.0.1:$3/\";}" > generated-sources/r/galretor/app/BuildConfig.java
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$ROOT/src/main/res" $RES \
  --custom-package galretor.app --extra-packages $PACKAGES -J generated-sources/r -F aapt/resources.ap_
