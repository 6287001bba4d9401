#!/bin/sh
# Stand-in for the kernel install's count_BTOID_tenants.sh (placed at /opt/data/scripts): prints how
# many BT_OID tenants the kernel of the MatrixRMI in $1 lists; ends with mql's error when mql fails.
tenants=$("$1/scripts/mql" -t -c "list tenant") || exit 1
printf '%s\n' "$tenants" | grep -c '^BT_OID' || true
