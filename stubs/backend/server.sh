#!/usr/bin/env bash
# Stand-in for the app's shop backend: builds it, makes its certificate, trust store and hosts file,
# and runs it (https on 127.0.0.1:443; no cleartext http, as a live backend takes none).
#   server.sh start   starts it in the background and waits until it answers
#   server.sh stop    stops the one that start started
#   server.sh run     runs it in the foreground
set -euo pipefail

HERE="$(cd "$(dirname "$0")" && pwd)"
REPO="$(cd "$HERE/../.." && pwd)"
OUT="$REPO/target/backend"
PASSWORD="alsuper"
NAMES="api.shop.example shop.example shop-backend.example backend.example shop-api.example shops-api.example store.example shop-images.example"

mkdir -p "$OUT"

build() {
    # Rebuild when a source or the seed data is newer than the last build.
    if [ ! -f "$OUT/classpath.txt" ] || [ ! -f "$OUT/build/classes/backend/BackendServer.class" ] || [ -n "$(find "$HERE/src" "$HERE/pom.xml" -newer "$OUT/classpath.txt" -print -quit)" ]; then
        local goals=(compile dependency:build-classpath "-Dmdep.outputFile=$OUT/classpath.txt")
        if ! mvn -q -B -o -f "$HERE/pom.xml" "${goals[@]}" > "$OUT/build.log" 2>&1 \
                && ! mvn -q -B -f "$HERE/pom.xml" "${goals[@]}" > "$OUT/build.log" 2>&1; then
            cat "$OUT/build.log" >&2
            exit 1
        fi
        touch "$OUT/classpath.txt"
    fi
}

certificates() {
    if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
        rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
        local san="dns:localhost,ip:127.0.0.1"
        for name in $NAMES; do san="$san,dns:$name"; done
        keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
            -dname "CN=api.shop.example" -ext "SAN=$san" \
            -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASSWORD" -keypass "$PASSWORD" 2>/dev/null
        keytool -exportcert -alias backend -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASSWORD" \
            -rfc -file "$OUT/server.crt" 2>/dev/null
        keytool -importcert -noprompt -alias backend -file "$OUT/server.crt" \
            -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASSWORD" 2>/dev/null
    fi
    : > "$OUT/hosts"
    for name in $NAMES localhost; do echo "127.0.0.1 $name" >> "$OUT/hosts"; done
}

running() {
    [ -f "$OUT/server.pid" ] && kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null
}

case "${1:-}" in
    start)
        if running; then echo "shop backend stand-in already running (pid $(cat "$OUT/server.pid"))"; exit 0; fi
        build
        certificates
        setsid java -cp "$OUT/build/classes:$(cat "$OUT/classpath.txt")" backend.BackendServer 443 "$OUT/server.p12" "$PASSWORD" \
            < /dev/null > "$OUT/server.log" 2>&1 &
        echo $! > "$OUT/server.pid"
        for _ in $(seq 1 100); do
            if ! running; then break; fi
            if curl -s -o /dev/null --resolve "api.shop.example:443:127.0.0.1" --cacert "$OUT/server.crt" \
                    -X POST -H "Content-Type: application/json" -d '{}' https://api.shop.example/api/alsuper/GetCities; then
                echo "shop backend stand-in running (pid $(cat "$OUT/server.pid")), log in $OUT/server.log"
                exit 0
            fi
            sleep 0.3
        done
        echo "shop backend stand-in did not start; see $OUT/server.log" >&2
        rm -f "$OUT/server.pid"
        cat "$OUT/server.log" >&2
        exit 1
        ;;
    stop)
        if running; then
            pid="$(cat "$OUT/server.pid")"
            kill "$pid"
            for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
            echo "shop backend stand-in stopped"
        fi
        rm -f "$OUT/server.pid"
        ;;
    run)
        build
        certificates
        exec java -cp "$OUT/build/classes:$(cat "$OUT/classpath.txt")" backend.BackendServer 443 "$OUT/server.p12" "$PASSWORD"
        ;;
    *)
        echo "usage: server.sh start|stop|run" >&2
        exit 2
        ;;
esac
