package any.util.packer.zip.tool;

/**
 * A two-byte value stored little-endian in zip headers.
 */
public final class NZipShort
{
  private final int value;

  public NZipShort(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public byte[] getBytes()
  {
    return new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF) };
  }
}
