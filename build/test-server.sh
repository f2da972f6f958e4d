#!/usr/bin/env bash
# Prepares the TLS certificate for the server replacement (stubs/server) and waits for it to answer.
#   test-server.sh keys <dir> <address>   hosts file mapping every host of stubs/server/hosts to the
#                                         address, and a self-signed certificate for them (once)
#   test-server.sh wait <address>         waits until ports 80 and 443 accept connections
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
case $1 in
keys)
    dir=$2
    mkdir -p "$dir"
    sed "s/^127\.0\.0\.1/$3/" "$base/stubs/server/hosts" > "$dir/hosts"
    [ -f "$dir/truststore.p12" ] && exit 0
    san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", sep, $2; sep=","}' "$base/stubs/server/hosts")
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$dir/server.p12" -storepass changeit -dname CN=localhost -ext "SAN=$san"
    keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
    keytool -importcert -noprompt -alias server -file "$dir/server.cer" -storetype PKCS12 \
        -keystore "$dir/truststore.p12" -storepass changeit
    ;;
wait)
    for _ in $(seq 1 120); do
        if (exec 3<>/dev/tcp/$2/443) 2>/dev/null && (exec 3<>/dev/tcp/$2/80) 2>/dev/null; then exit 0; fi
        sleep 0.5
    done
    echo "the server replacement did not start" >&2; exit 1
    ;;
esac
