#!/usr/bin/env bash
# Starts the HTTPS stand-in (stubs/ServiceStandIn.java) for the antispam and captcha siteverify services
# on 127.0.0.1:${STANDIN_PORT:-443}, making its certificate first when stubs/certs/ lacks it.
# Secret that siteverify accepts: RECAPTCHA_SECRET (default test-secret).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STANDIN_PORT:-443}; secret=${RECAPTCHA_SECRET:-test-secret}; d=stubs/certs; pass=changeit
pidfile=/tmp/service-stand-in-$port.pid
if [ ! -f $d/truststore.p12 ]; then
  mkdir -p $d; rm -f $d/keystore.p12 $d/cert.pem
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,dns:www.google.com,ip:127.0.0.1 -keystore $d/keystore.p12 -storetype PKCS12 \
    -storepass $pass -keypass $pass -noprompt
  keytool -exportcert -rfc -alias standin -keystore $d/keystore.p12 -storepass $pass -file $d/cert.pem
  keytool -importcert -alias standin -file $d/cert.pem -keystore $d/truststore.p12 -storetype PKCS12 \
    -storepass $pass -noprompt
fi
# answers with our certificate (the JSON of a siteverify call)?
ours() { curl -s -m 3 --cacert $d/cert.pem --resolve localhost:$port:127.0.0.1 -d x=1 "https://localhost:$port/recaptcha/api/siteverify" | grep -q success; }
if ours; then echo "stand-in already answers on port $port"; exit 0; fi
if [ -f $pidfile ] && grep -qs ServiceStandIn /proc/$(cat $pidfile)/cmdline; then
  kill "$(cat $pidfile)"; sleep 1    # an earlier stand-in of ours with another certificate
fi
jar=$(ls ~/.m2/repository/org/json/json/20240303/json-20240303.jar 2>/dev/null || true)
if [ -z "$jar" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=/tmp/standin-cp.txt >/dev/null
  jar=$(tr ':' '\n' < /tmp/standin-cp.txt | grep '/json-[0-9]*\.jar$')
fi
nohup java -cp "$jar" stubs/ServiceStandIn.java "$port" "$secret" $d/keystore.p12 $pass > /tmp/service-stand-in-$port.log 2>&1 &
echo $! > $pidfile
for i in $(seq 1 60); do
  if ours; then echo "stand-in started on port $port (pid $(cat $pidfile))"; exit 0; fi
  kill -0 "$(cat $pidfile)" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in did not start; log:" >&2; cat /tmp/service-stand-in-$port.log >&2; exit 1
