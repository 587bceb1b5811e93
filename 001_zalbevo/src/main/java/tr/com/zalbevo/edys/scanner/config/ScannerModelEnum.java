package tr.com.zalbevo.edys.scanner.config;

/** Scanner models that need their own handling; scannerModel in scanner.properties holds the id. */
public enum ScannerModelEnum {

    canon(1);

    private final int id;

    ScannerModelEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
