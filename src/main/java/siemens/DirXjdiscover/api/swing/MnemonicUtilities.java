package siemens.DirXjdiscover.api.swing;

public class MnemonicUtilities {
    public static final char MNEMONIC_CHAR = '&';

    /**
     * Стандартные методы getText(), setText() поддерживают в тексте
     * мнемонический символ. setMnemonic() поддерживает только значения
     * из клавиатурного мэппинга. В ряде случаев необходимо установить
     * другие мнемонические коды. Данный метод позволяет найти
     * в поданном на вход тексте мнемонический символ и возвращает
     * информацию о найденном мнемоническом коде с обрезанным текстом.
     * @param textWithMnemonic - текст с включенным мнемоническим
     *                       символом (отмеченным MNEMONIC_CHAR)
     * @return - мнемоническая информация: код, позиция, точка с
     *              обрезанным текстом (если входная строка не пустая).
     */
    public static MnemonicInfo getMnemonicInfo(String textWithMnemonic) {
        // These defaults are returned unchanged for null text or text without the marker.
        MnemonicInfo mnemonicInfo = new MnemonicInfo();
        mnemonicInfo.text = textWithMnemonic;
        mnemonicInfo.mnemonic = 0;
        mnemonicInfo.mnemonicIndex = -1;

        if (textWithMnemonic != null) {
            int index = textWithMnemonic.indexOf(MNEMONIC_CHAR);
            if (index >= 0) {
                int len = textWithMnemonic.length();
                // The output is never longer than the input, so len is enough capacity.
                StringBuffer buf = new StringBuffer(len);
                int mnemonicIndex = -1;
                if (index > 0) {
                    buf.append(textWithMnemonic.substring(0, index));
                }
                // "&&" is an escaped marker: i++ skips the second '&' and a single '&' is
                // appended. A '&' in the last position has no successor and is kept as is. The
                // first '&' followed by another character is dropped; that character becomes the
                // mnemonic and the rest is copied verbatim. For example, "Sa&ve" gives "Save", 'v'
                // and 2.
                for (int i=index; i < len; i++) {
                    char ch = textWithMnemonic.charAt(i);
                    if (ch==MNEMONIC_CHAR) {
                        if (i+1 < len) {
                            if (textWithMnemonic.charAt(i+1)!=MNEMONIC_CHAR) {
                                mnemonicInfo.mnemonic = textWithMnemonic.charAt(i+1);
                                mnemonicIndex = i;
                                buf.append(textWithMnemonic.substring(i+1));
                                break;
                            }
                            i++;
                        }
                    }
                    buf.append(ch);
                }
                mnemonicInfo.text = buf.toString();
                // Проверим, не входит ли мнемоника в текст
                if (mnemonicInfo.text.indexOf(Character.toLowerCase(mnemonicInfo.mnemonic))>=mnemonicIndex &&
                        mnemonicInfo.text.indexOf(Character.toUpperCase(mnemonicInfo.mnemonic))>=mnemonicIndex) {
                    return mnemonicInfo;
                }

                // Все нормально, возвращаем мнемонику.
                mnemonicInfo.mnemonicIndex = mnemonicIndex;
            }
        }
        return mnemonicInfo;
    }

    /**
     * Этот класс используется как возвращаемое значение метода
     * getMnemonicInfo(). Если в метод подавался текст без
     * мнемонического символа, то поля mnemonic и mnemonicIndex
     * принимают значения по умолчанию = 0 и -1.
     */
    public static class MnemonicInfo {
        public String text;
        public char mnemonic;
        public int mnemonicIndex;
    }

}
