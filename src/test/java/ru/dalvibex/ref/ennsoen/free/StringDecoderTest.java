/*
 * Checks that StringDecoder.decode restores text from a stream built by wrap, which cuts the UTF-8
 * bytes into blocks of up to 1000 bytes, adds 24 'T' bytes to each block and rotates each block
 * right by one byte.
 */
package ru.dalvibex.ref.ennsoen.free;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringDecoderTest
{
    //Со значениями-заглушками (нули) оба XOR-прохода ничего не меняют, а перетасовка
    //сдвигает каждый блок на байт влево; здесь блок собирается обратным сдвигом вправо.
    private static byte[] wrap(String text)
    {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < plain.length; start = start + 1000)
        {
            int end = Math.min(start + 1000, plain.length);
            // Copying 24 bytes past end leaves room for the tag; on a non-final block those bytes
            // belong to the next block, and the fill below overwrites them.
            byte[] block = Arrays.copyOfRange(plain, start, end + 24);
            Arrays.fill(block, end - start, block.length, (byte) 'T');
            // The last byte, always a 'T', goes first, so "hello" becomes one 'T', then hello,
            // then 23 'T' bytes: 30 bytes.
            out.write(block[block.length - 1]);
            out.write(block, 0, block.length - 1);
        }
        return out.toByteArray();
    }

    @Test
    void decodesOneBlock()
    {
        assertEquals("hello", new StringDecoder().decode(wrap("hello")));
    }

    @Test
    void dropsTheTagOfEachBlockAcrossBlocks()
    {
        //3600 байт текста: четыре блока, символы разрезаны границами блоков
        String text = "ключ €".repeat(300);
        assertEquals(text, new StringDecoder().decode(wrap(text)));
    }
}
