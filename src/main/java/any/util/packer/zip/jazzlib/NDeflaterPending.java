/*
 * NPendingBuffer subclass that always passes a 65536-byte size to its superclass.
 */
package any.util.packer.zip.jazzlib;

/**
 * 65536バイトのバッファを保有する NPendingBufferです。
 * このクラスはパッケージ内からのみアクセスできます。
 */
class NDeflaterPending extends NPendingBuffer
{
	public NDeflaterPending() {
		super(65536);
	}
}
