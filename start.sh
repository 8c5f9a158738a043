#!/usr/bin/env bash
# Starts the app in its host: Robolectric runs it from the launcher against the backend
# replacement and shows it in a window under Xvfb (clicks and keys forwarded; Esc = back).
# A PNG of each screen goes to target/screens. APP_SECONDS bounds the run (default 600).
set -euo pipefail
cd "$(dirname "$0")"
command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb aapt android-framework-res >/dev/null; }
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1024x1024x24 >/dev/null 2>&1 &
  trap 'kill $! 2>/dev/null || true' EXIT
  export DISPLAY=:99
fi
mvn -B -q test -Dtest=AppWindow -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.argLine="-Djava.awt.headless=false -Dapp.seconds=${APP_SECONDS:-600}"
