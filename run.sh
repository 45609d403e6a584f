#!/usr/bin/env bash
# Builds the syrerix bundle, assembles an Eclipse IDE runtime for it from Maven Central bundles,
# and runs the tests in it or starts the IDE with the plug-in installed.
#   ./run.sh test [maven options] build and run the tests (inside OSGi and a running workbench)
#   ./run.sh start <workspace>    build and start the Eclipse IDE on the workspace folder
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
RT=$PWD/target/runtime

# Copies the runtime bundles and mends what the resolver lacks; writes $RT/bundles.txt.
assemble() {
	rm -rf "$RT" && mkdir -p "$RT/jars" "$RT/tmp"
	mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$RT/jars"
	# 1. Batik and its helpers are plain jars: give each an OSGi manifest.
	for pair in batik-css:org.apache.batik.css batik-util:org.apache.batik.util \
		batik-i18n:org.apache.batik.i18n batik-constants:org.apache.batik.constants \
		xmlgraphics-commons:org.apache.xmlgraphics xml-apis-ext:org.w3c.css.sac; do
		jar=$(ls "$RT"/jars/"${pair%%:*}"-[0-9]*.jar)
		version=$(basename "$jar" .jar | sed 's/.*-\([0-9][0-9.]*\)$/\1/')
		packages=$(unzip -Z1 "$jar" | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . |
			sed "s/\$/;version=\"$version\"/" | paste -sd, | sed 's/,/,\n /g')
		printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: %s\nDynamicImport-Package: *\n' \
			"${pair##*:}" "$version" "$packages" > "$RT/tmp/MANIFEST.MF"
		jar ufm "$jar" "$RT/tmp/MANIFEST.MF" 2>/dev/null
	done
	# 2. A second jakarta.annotation bundle in the range that e4's supplier imports.
	mvn -q -B dependency:copy -Dartifact=jakarta.annotation:jakarta.annotation-api:2.1.1 -DoutputDirectory="$RT/jars"
	# 3. The SVG image capability that JFace requires, as a fragment of SWT that rasterizes SVG
	#    icons blank (runtime/BlankSVGRasterizer.java).
	printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: syrerix.swt.svg.capability\nBundle-Version: 1.0.0\nFragment-Host: org.eclipse.swt\nProvide-Capability: eclipse.swt;image.format=svg\n' > "$RT/tmp/svg.MF"
	mkdir -p "$RT/tmp/svg/META-INF/services"
	javac -nowarn -d "$RT/tmp/svg" -cp "$(ls "$RT"/jars/org.eclipse.swt.gtk.linux.*.jar)" runtime/BlankSVGRasterizer.java
	echo org.eclipse.swt.internal.image.BlankSVGRasterizer > "$RT/tmp/svg/META-INF/services/org.eclipse.swt.internal.image.SVGRasterizer"
	jar cfm "$RT/jars/swt-svg-capability.jar" "$RT/tmp/svg.MF" -C "$RT/tmp/svg" .
	local list=""
	for jar in "$RT"/jars/*.jar; do
		case $(basename "$jar") in org.eclipse.osgi-*|osgi.annotation-*|animal-sniffer-*) continue ;; esac
		[[ $(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null) == *Bundle-SymbolicName* ]] || continue
		case $(basename "$jar") in
			org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
			org.eclipse.core.runtime-*) start=@start ;;
			*) start="" ;;
		esac
		list="$list${list:+,}reference:file:$jar$start"
	done
	echo "$list" > "$RT/bundles.txt"
}

case "${1:-}" in
test)
	assemble
	shift
	if [ -z "${DISPLAY:-}" ]; then xvfb-run -a mvn -B verify "$@"; else mvn -B verify "$@"; fi
	;;
start)
	[ -n "${2:-}" ] || { echo "usage: $0 start <workspace folder>" >&2; exit 2; }
	mvn -q -B package -DskipTests
	assemble
	mkdir -p "$RT/configuration" "$2"
	{ printf 'osgi.bundles=%s,reference:file:%s\n' "$(cat "$RT/bundles.txt")" "$PWD/target/syrerix-1.0.0.jar"
		cat runtime/framework.properties; } > "$RT/configuration/config.ini"
	# Started as an Eclipse install starts: through the Equinox launcher, which ends when the workbench does.
	mvn -q -B dependency:copy -Dartifact=org.eclipse.platform:org.eclipse.equinox.launcher:1.8.0 -DoutputDirectory="$RT"
	cmd=(java -Dosgi.framework="file:$(ls ~/.m2/repository/org/eclipse/platform/org.eclipse.osgi/3.24.300/org.eclipse.osgi-3.24.300.jar)"
		-jar "$RT/org.eclipse.equinox.launcher-1.8.0.jar" -configuration "$RT/configuration" \
		-data "$(cd "$2" && pwd)" -consoleLog -noSplash -clearPersistedState)
	if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a "${cmd[@]}"; else exec "${cmd[@]}"; fi
	;;
*)
	echo "usage: $0 test | start <workspace folder>" >&2
	exit 2
	;;
esac
