/*
 * Pairs a SignaturePad with its list of Readings; the static getter returns the stored list
 * itself, not a copy.
 */
package app.codec;

import java.util.ArrayList;

class ReadingList
{

    public ReadingList(SignaturePad signaturepad, ArrayList arraylist)
    {
        pad = signaturepad;
        readings = arraylist;
    }

    static ArrayList<Reading> getReadings(ReadingList list)
    {
        return list.readings;
    }

    private ArrayList<Reading> readings;
    final SignaturePad pad;
}
