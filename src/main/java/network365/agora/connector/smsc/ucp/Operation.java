package network365.agora.connector.smsc.ucp;

/**
 * An operation this package has no typed class for: its fields are only
 * kept, so it decodes and encodes in the layout of its operation type.
 */
class Operation extends UcpObject {

    Operation(int operationType) {
        super(operationType, fixedFieldCount(operationType));
    }

    public boolean isResult() {
        return false;
    }

    /**
     * The number of data fields of an operation type; for OT 02 and 03 the
     * count without the NPL address fields.  -1 for an unsupported type.
     */
    static int fixedFieldCount(int operationType) {
        switch (operationType) {
            case 1:
            case 2:
                return 5;    // OT 02: NPL / RAd x NPL / OAdC / AC / MT / Msg
            case 3:
                return 15;   // RAd / OAdC / AC / NPL / GA x NPL / RP ... MT / Msg
            case 30:
                return 10;
            case 31:
                return 2;
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                return ShortMessageOperation.FIELD_COUNT;
            case 60:
            case 61:
                return 12;
            default:
                return -1;
        }
    }

    int fieldCount(String[] values) {
        int count = fixedFieldCount(getOperationType());
        int nplIndex = (getOperationType() == 2) ? 0 : (getOperationType() == 3) ? 3 : -1;
        if (nplIndex >= 0 && values.length > nplIndex) {
            try {
                count += Integer.parseInt(values[nplIndex]);
            }
            catch (NumberFormatException e) {
                return -1;
            }
        }
        return count;
    }
}
