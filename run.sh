#!/usr/bin/env bash
# run.sh test   builds the app and passes its tests, with the shop backend stand-in running
# run.sh start  runs the app in Robolectric from Activity_Splash and saves target/screenshot-home.png
# run.sh backend  runs the shop backend stand-in alone, in the foreground
set -euo pipefail
cd "$(dirname "$0")"
case "${1:-test}" in
    backend)
        exec bash stubs/backend/server.sh run ;;
    start)
        bash stubs/backend/server.sh start
        trap 'bash stubs/backend/server.sh stop' EXIT
        mvn -B test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false ;;
    test)
        bash stubs/backend/server.sh start
        trap 'bash stubs/backend/server.sh stop' EXIT
        mvn -B test ;;
    *)
        echo "usage: run.sh [test|start|backend]" >&2; exit 2 ;;
esac
