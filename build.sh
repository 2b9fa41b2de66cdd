#!/usr/bin/env bash
# Builds and tests the app: installs Debian's aapt and android-framework-res (and Maven, npm) when missing, then runs Maven.
#   ./build.sh                 -> mvn -B clean test
#   ./build.sh <maven args>    -> mvn -B <maven args>
set -euo pipefail
cd "$(dirname "$0")"

need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mvn >/dev/null 2>&1 || need+=(maven)
command -v npm >/dev/null 2>&1 || need+=(npm)
if [ ${#need[@]} -gt 0 ]; then
  sudo=""
  [ "$(id -u)" -eq 0 ] || sudo="sudo"
  echo "build.sh: installing ${need[*]}" >&2
  $sudo apt-get update -q
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -q --no-install-recommends "${need[@]}"
fi

[ $# -gt 0 ] || set -- clean test
exec mvn -B "$@"
