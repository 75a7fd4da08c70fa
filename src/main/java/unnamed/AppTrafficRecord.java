package unnamed;

/** The bytes one package received and sent over both networks. */
public final class AppTrafficRecord {
   public final String packageName;
   public long bytesRx;
   public long bytesTx;

   public AppTrafficRecord(String packageName) {
      this.packageName = packageName;
   }
}
