/*
 * Reverses a three-stage byte encoding and returns the result as UTF-8 text: an XOR with
 * preKeyTable, a per-block swap pass driven by shuffleIndices, then an XOR with keyTable. The
 * tables are fields, so one instance holds one key set, and all three must be filled before decode
 * is called. The input array is changed in place. Finally, each 1024-byte block loses its last 24
 * bytes.
 */
package ru.dalvibex.ref.ennsoen.free;

import java.io.UnsupportedEncodingException;

public class StringDecoder
{
    //ключ для второго XOR-прохода (значения-заглушки)
    byte keyTable[] = new byte[1024];

    //перестановка байтов внутри блока из 1024 байт (значения-заглушки)
    int shuffleIndices[] = new int[1024];

    //ключ для первого XOR-прохода (значения-заглушки)
    byte preKeyTable[] = new byte[1024];

    public String decode(byte[] byteData)
    {
        int dataSize = byteData.length;

        //индексы перестановки, которые попадают в текущий блок
        int[] intermediaryShufflePart = new int[1024];

        //первый XOR-проход по preKeyTable
        int i;
        // The counter starts at 1, so byte p is XORed with key (p + 1) mod 1024. Byte 0 uses
        // preKeyTable[1], and byte 1023 wraps to preKeyTable[0].
        for (i = 1; i <= dataSize; i++)
        {
            int keyIndex = i;

            while (keyIndex >= 1024)
            {
                keyIndex = keyIndex - 1024;
            }

            byteData[i - 1] = (byte) (byteData[i - 1] ^ preKeyTable[keyIndex]);
        }

        //******************************
        //перетасовка байтов по shuffleIndices, блоками по 1024 байта

        for (int currentPackageCounter = 0; currentPackageCounter < dataSize; currentPackageCounter = currentPackageCounter + 1024)
        {
            int currentPackageSize;

            // Blocks are 1024 bytes long, and only the final block may be shorter. For example,
            // with 1500 bytes the block sizes are 1024 and 476.
            if (dataSize - currentPackageCounter > 1024)
            {
                currentPackageSize = 1024;
            } else
            {
                currentPackageSize = dataSize - currentPackageCounter;
            }

            int intermPackagePointer = 0;
            // Keeps, in table order, only the indices that fall inside this block. This relies on
            // at least currentPackageSize entries qualifying, so shuffleIndices should hold every
            // value 0..1023.
            for (i = 0; i <= (1024 - 1); i++)
            {
                if (shuffleIndices[i] < currentPackageSize)
                {
                    intermediaryShufflePart[intermPackagePointer] = shuffleIndices[i];
                    intermPackagePointer++;
                }
            }

            int lastElem = currentPackageSize;

            // The swaps run from the last position down to 0. The order matters, because each swap
            // sees the results of the later ones.
            while (--lastElem >= 0)
            {
                byte swap = byteData[lastElem + currentPackageCounter];
                byteData[lastElem + currentPackageCounter] = byteData[intermediaryShufflePart[lastElem] + currentPackageCounter];
                byteData[intermediaryShufflePart[lastElem] + currentPackageCounter] = swap;
            }
        }

        //******************************

        //второй XOR-проход по keyTable
        for (i = 1; i <= dataSize; i++)
        {
            int keyIndex = i;

            while (keyIndex >= 1024)
            {
                keyIndex = keyIndex - 1024;
            }

            byteData[i - 1] = (byte) (byteData[i - 1] ^ keyTable[keyIndex]);
        }

        //******************************
        //Remove Post-Fix Tag: в конце каждого блока отбрасываются 24 байта

        byte[] cleanUnWrappedByteData = new byte[dataSize - ((dataSize - 1) / 1024 * 24 + 24)];

        // The output length is the input length minus 24 for each of the ceil(dataSize/1024)
        // blocks. For example, 2048 bytes give 2048 − 48 = 2000. Every block, including the last,
        // is assumed to hold at least 24 bytes.
        int cleanArrCounter = 0;

        for (i = 0; i < dataSize; i++)
        {
            int currentPackageSize;
            int blockNumber, offset;

            //blockNumber - номер блока, offset - начало блока
            blockNumber = i / 1024;
            offset = blockNumber * 1024;

            if (dataSize - offset > 1024)
            {
                currentPackageSize = 1024;
            } else
            {
                currentPackageSize = dataSize - offset;
            }

            if (!(i < offset + (currentPackageSize - 24)))
            {
                continue;
            } else
            {
                cleanUnWrappedByteData[cleanArrCounter++] = byteData[i];
            }

        }

        //****************************************
        //Собираем все байты в String для вывода результата дешифровки

        String originalDataBytesString = "error while decoding";

        try
        {
            // Java guarantees UTF-8 support, so the fallback message is never returned.
            originalDataBytesString = new String(cleanUnWrappedByteData, "UTF-8");
        } catch (UnsupportedEncodingException ex)
        {
        }

        return originalDataBytesString;
    }
}
