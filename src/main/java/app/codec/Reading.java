/*
 * One touch sample from a SignaturePad: position, pressure, size and timestamp. Its toString joins
 * these using four labels decoded once, when the class loads.
 */
package app.codec;

class Reading
{

    public Reading(SignaturePad pad, float x, float y, float pressure, float size, long timestamp)
    {
        this.pad = pad;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public String toString()
    {
        // Labels come in the order parts[2] before x, parts[3] before pressure, parts[0] before
        // size and parts[1] before timestamp; x and y are joined with nothing between them.
        String[] parts = strings;
        return (new StringBuilder()).append(parts[2]).append(x).append("").append(y).append(parts[3]).append(pressure).append(parts[0]).append(size).append(parts[1]).append(timestamp).toString();
    }

    private static final String[] strings;
    final SignaturePad pad;
    public float x;
    public float y;
    public float pressure;
    public float size;
    public long timestamp;

    static 
    {
        // Fills the four label slots by cutting a source string into pieces. The first piece is 9
        // chars long, and each later piece's length is the char right after the previous piece.
        String[] decoded = new String[4];
        char partLength = '\t';
        int end = -1;
        int count = 0;
        outer:
        while (true)
        {
            int start = end + 1;
            end = partLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int charCount = chars.length;
            int k = 0;
            while (true)
            {
                if (charCount <= k)
                {
                    String s = new String(chars).intern();
                    int next = count + 1;
                    decoded[count] = s;
                    // Once the first source is consumed up to position 19, decoding moves to a
                    // second source whose first piece is 13 chars long. It stops when those pieces
                    // reach position 28.
                    if (end < 19)
                    {
                        partLength = ""
                                .charAt(end);
                        count = next;
                        break;
                    }
                    char partLength2 = '\r';
                    int end2 = -1;
                    while (true)
                    {
                        int start2 = end2 + 1;
                        end2 = partLength2 + start2;
                        char[] chars2 = ""
                                .substring(start2, end2).toCharArray();
                        int charCount2 = chars2.length;
                        for (int m = 0; charCount2 > m; m++)
                        {
                            char c2 = chars2[m];
                            int mod = m % 7;
                            // Uses the same keys as the first source, chosen by position mod 7,
                            // but combined with 0x71 instead of 0x51.
                            chars2[m] = (char) (0x71 ^ (mod != 0
                                    ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 5 : 22 : 178 : 172 : 44 : 105
                                    : 142) ^ c2);
                        }
                        String s2 = new String(chars2).intern();
                        int after = next + 1;
                        decoded[next] = s2;
                        if (end2 >= 28)
                        {
                            strings = decoded;
                            break outer;
                        }
                        partLength2 = ""
                                .charAt(end2);
                        next = after;
                    }
                }
                char c = chars[k];
                int key;
                // Each char is XORed with 0x51 combined with a key picked by its position mod 7,
                // so the keys repeat every seven chars.
                switch (k % 7)
                {
                case 0:
                    key = 142;
                    break;

                case 1:
                    key = 105;
                    break;

                case 2:
                    key = 44;
                    break;

                case 3:
                    key = 172;
                    break;

                case 4:
                    key = 178;
                    break;

                case 5:
                    key = 22;
                    break;

                default:
                    key = 5;
                    break;
                }
                chars[k] = (char) (c ^ (0x51 ^ key));
                k++;
            }
        }
    }
}
