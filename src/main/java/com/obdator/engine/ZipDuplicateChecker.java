/*
 * Opens a Zip archive read-only, finds its end-of-central-directory record by searching backward
 * from the end of the file, then walks the central directory entries and notes whether two entries
 * without '/' in their names share a name. All of this runs in the constructor, which closes the
 * file before returning; hasDuplicateEntries only reports the stored flag. Any failure, such as a
 * non-Zip or multi-disk file, is swallowed, so the flag keeps whatever value it had reached.
 */
package com.obdator.engine;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.zip.ZipException;

class ZipDuplicateChecker
{
    private boolean hasDuplicates;
    private RandomAccessFile zip;
    private final CentralDirectoryBuffer buffer;

    public ZipDuplicateChecker(final File file)
    {
        this.buffer = new CentralDirectoryBuffer();
        this.hasDuplicates = false;
        try
        {
            final String filename = file.getPath();
            final SecurityManager security = System.getSecurityManager();
            if (security != null)
            {
                security.checkRead(filename);
            }
            this.zip = new RandomAccessFile(filename, "r");
            // scanCentralDirectory leaves the file open; close releases it and nulls zip, so the
            // finalizer then has nothing to do.
            this.scanCentralDirectory();
            this.close();
        }
        catch (final Exception ex) {}
    }

    public ZipDuplicateChecker(final String filename)
    {
        this(new File(filename));
    }

    public boolean hasDuplicateEntries() {
        return this.hasDuplicates;
    }

    /**
     * Closes the file if still open, then always runs the superclass finalizer; an exception from
     * close is rethrown after that, and one from super.finalize is wrapped in an AssertionError.
     */
    @Override
    protected void finalize() throws IOException
    {
        try
        {
            this.close();
        }
        catch (final Throwable e)
        {
            try
            {
                super.finalize();
            }
            catch (final Throwable t)
            {
                throw new AssertionError((Object)t);
            }
            throw e;
        }
        try
        {
            super.finalize();
        }
        catch (final Throwable t)
        {
            throw new AssertionError((Object)t);
        }
    }

    private void close() throws IOException {
        // Taking a local copy and nulling the field under the lock makes a second close a no-op.
        final RandomAccessFile localRaf = zip;
        if (localRaf != null) { // Only close initialized instances
            synchronized (localRaf) {
                zip = null;
                localRaf.close();
            }
        }
    }
    
    private void scanCentralDirectory() throws IOException
    {
        // An end record with no comment is 22 bytes, so it starts at length minus 22 at the
        // latest; a shorter file cannot be a Zip.
        long archiveSize = zip.length() - 22;
        if (archiveSize < 0)
        {
            throw new ZipException("too short to be Zip");
        } 
        // The search goes back at most a comment's length: for a 1,000,000-byte file it tries
        // positions 999,978 down to 934,442; for a 100-byte file, 78 down to 0.
        long stopAtPos = archiveSize - 65536; //Max archive comment size.
        if (stopAtPos < 0) {
            stopAtPos = 0;
        }
        do
        {
            if (readIntLEFromFile(zip, archiveSize) == 101010256L) //0x06054b50
            {
                // readIntLEFromFile left the file pointer just past the four signature bytes, so
                // this stream starts at the disk-number field.
                RandomAccessFileStream rafs = new RandomAccessFileStream(zip, zip.getFilePointer());
                BufferedInputStream bin = new BufferedInputStream(rafs, 22);
                final int diskNumber = buffer.readShortLE(bin);
                final int diskWithCentralDir = buffer.readShortLE(bin);
                final int numEntries = buffer.readShortLE(bin);
                final int totalNumEntries = buffer.readShortLE(bin);
                /*centralDirSize*/buffer.readIntLE(bin);
                // Masking keeps the offset unsigned, so offsets of 2 GB or more stay positive.
                final long centralDirOffset = buffer.readIntLE(bin) & 0xffffffffL;
                /*commentLen*/buffer.readShortLE(bin);
                if (numEntries != totalNumEntries ||
                    diskNumber != 0 ||
                    diskWithCentralDir != 0)
                {
                    throw new ZipException("spanned archives not supported");
                }
                rafs = new RandomAccessFileStream(zip, centralDirOffset);
                bin = new BufferedInputStream(rafs, 4096);
                byte[] nameBytes = new byte[512];
                String entryName;
                HashSet<String> entryNameSet = new HashSet<String>();
                for (int i=0; i < numEntries; ++i)
                {
                    entryName = this.readEntryName(buffer, bin, nameBytes);
                    // Among names without '/', the first repeat sets the flag, but every entry is
                    // still read, so a broken later header still ends the scan with an exception.
                    if (!entryName.contains("/"))
                    {
                        if (!entryNameSet.add(entryName))
                        {
                            hasDuplicates = true;
                        }
                    }
                }
                return;
            }
        } while (--archiveSize >= stopAtPos);
        throw new ZipException("EOCD not found; not a Zip archive?");
    }
    
    /**
     * Reads one 46-byte fixed header into the shared buffer, checks its signature, reads the name,
     * then skips comment and extra field, leaving the stream at the next entry. The three lengths
     * are little-endian 16-bit values at offsets 28, 30 and 32; bytes 0x0A, 0x00 at 28 mean a
     * 10-byte name.
     */
    private String readEntryName(CentralDirectoryBuffer dir, InputStream is, byte[] nameBytes) throws IOException
    {
    	int bytesRead = 0;
    	final byte[] cdeHdrBuf = dir.header;
    	bytesRead = readFully(is, cdeHdrBuf, cdeHdrBuf.length);
    	final long ckeReadSig = (long)(cdeHdrBuf[0]&0xff) | (long)(cdeHdrBuf[1]&0xff)<<8 | (long)(cdeHdrBuf[2]&0xff)<<16 | (long)(cdeHdrBuf[3])<<24 & 0xffffffffL;
        if (ckeReadSig != 33639248L) //0x02014b50 (CEN file header signature)
        {
        	throw new ZipException("Central Directory Entry not found");
        }
    	int nameLen = (int) (cdeHdrBuf[28] & 0xff | (cdeHdrBuf[29] & 0xff) << 8);
    	int extraLen = (int) (cdeHdrBuf[30] & 0xff | (cdeHdrBuf[31] & 0xff) << 8);
    	int commentLen = (int) (cdeHdrBuf[32] & 0xff | (cdeHdrBuf[33] & 0xff) << 8);
    	// readFully caps the read at the 512-byte array, so a returned name holds at most 512
    	// bytes.
    	bytesRead = readFully(is, nameBytes, nameLen);
    	if (commentLen > 0)
    	{
    		skipFully(is, commentLen);
        }
    	if (extraLen > 0)
    	{
            skipFully(is, extraLen);
        }
    	return new String(nameBytes, 0, bytesRead, "UTF-8");
    }
    
    /**
     * Loops because skip may move fewer bytes than asked; a zero result, which
     * RandomAccessFileStream gives at end of file, becomes an EOFException.
     */
    private void skipFully(InputStream is, long len) throws IOException
    {
    	while (len > 0)
    	{
    		final long n = is.skip(len);
    		if (n <= 0)
    		{
    			throw new EOFException();
    		}
    		len -= n;
    	}
    }
    
    /**
     * Fills buf from index 0 and returns the count read, the requested length after capping to
     * buf.length; an early end of stream throws instead of returning a short count.
     */
    private int readFully(InputStream is, byte[] buf, int len) throws IOException
    {
    	int nRead = 0;
    	int sumRead = nRead;
    	if (len > buf.length)
    	{
    		len = buf.length;
    	}
    	while(len > 0)
    	{
    		nRead = is.read(buf, sumRead, len);
    		if (nRead <= 0)
    		{
    			throw new EOFException();
    		}
    		len -= nRead;
    		sumRead += nRead;
    	}
    	return sumRead;
    }
    
    /**
     * Once the file ends every later read returns -1, so checking only the fourth byte catches any
     * short read.
     */
    private long readIntLEFromFile(RandomAccessFile raf, long seekTo) throws IOException
    {
    	raf.seek(seekTo);
    	final int i = raf.read();
    	final int i2 = raf.read();
    	final int i3 = raf.read();
    	final int i4 = raf.read();
    	if (i4 < 0)
    	{
    		throw new EOFException("in ZipEntry.readIntLE(RandomAccessFile)");
    	}
    	return i | (long) i2 << 8 | (long) i3 << 16 | (long) i4 << 24;
    }
    
    /**
     * Both arrays are reused by every call, so each value must be taken before the next read
     * overwrites it.
     */
    private static class CentralDirectoryBuffer
    {
        private byte[] scratch;
        byte[] header;
        
        CentralDirectoryBuffer()
        {
        	this.scratch = new byte[4];
        	//size of Central Directory entry headers without the file name, extra field, or comment.
            //46 bytes, including the 4 byte central directory header signature.
            this.header = new byte[46];
        }
    	
    	/**
    	 * Relies on a single read returning exactly 2 bytes; a short read throws rather than
    	 * looping.
    	 */
    	int readShortLE(InputStream in) throws IOException
    	{
    		final int nRead = in.read(scratch, 0, 2);
    		if (nRead != 2)
    		{
    			throw new EOFException("in ZipEntry.readShortLE(InputStream)");
    		}
    		return scratch[0]&0xff | (scratch[1]&0xff)<<8;
    	}
    	
    	long readIntLE(InputStream in) throws IOException
    	{
    		final int nRead = in.read(scratch, 0, 4);
    		if (nRead != 4)
    		{
    			throw new EOFException("in ZipEntry.readIntLE(InputStream)");
    		}
    		return ((long) (scratch[0]&0xff | (scratch[1]&0xff)<<8 | (scratch[2]&0xff)<<16 | (scratch[3]&0xff)<<24)) & 0xffffffffl;
    	}
    }
    
    /**
     * Keeps its own position and seeks under a lock on the file before each read, so streams
     * sharing one RandomAccessFile don't disturb each other; the length is fixed at construction.
     */
    private static class RandomAccessFileStream extends InputStream
    {
    	RandomAccessFile file;
        long position;
        long length;
        
        public RandomAccessFileStream(RandomAccessFile raf, long filePosition) throws IOException 
        {
            file = raf;
            position = filePosition;
            length = raf.length();
        }

        public int available() throws IOException
        {
            return position < length ? 1 : 0;
        }

        public int read() throws IOException
        {
            byte[] buf = new byte[1];
            if (read(buf, 0, 1) == 1) {
                return buf[0] & 0xff;
            }
            return -1;
        }

        public int read(byte[] bytes, int pos, int len) throws IOException
        {
        	synchronized (file)
        	{
                file.seek(position);
                // Clamps the request to the bytes left: asking 4096 with 100 remaining reads 100.
                len = len > (length - position) ? (int) (length - position) : len;
                final int count = file.read(bytes, pos, len);
                if (count > 0)
                {
                    position += count;
                }
                else
                {
                    return -1;
                }
                return count;
            }
        }

        public long skip(long amount) throws IOException
        {
            // Skipping only moves position, clamped to the end, so at the end it returns 0.
            if (amount > length - position)
            {
                amount = length - position;
            }
            position += amount;
            return amount;
        }
    }

}
