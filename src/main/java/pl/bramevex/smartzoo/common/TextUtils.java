/*
 * Lowercases text and replaces each Polish diacritic letter with its plain letter, leaving every
 * other character unchanged, so text can be compared without regard to accents or case.
 */
package pl.bramevex.smartzoo.common;

public class TextUtils {

	public static String parsePolishLetters(String text){
		String s = text.toLowerCase();
		StringBuilder builder = new StringBuilder();
		for(int i=0 ; i<s.length() ; i++){
			// Works on one UTF-16 unit at a time, and lowercasing first lets capitals map too,
			// e.g. Żubr becomes zubr.
			String letter = s.substring(i, i+1);
			if(letter.equals("ą")){
				builder.append("a");
			} else if(letter.equals("ć")){
				builder.append("c");
			} else if(letter.equals("ę")){
				builder.append("e");
			} else if(letter.equals("ł")){
				builder.append("l");
			} else if(letter.equals("ń")){
				builder.append("n");
			} else if(letter.equals("ó")){
				builder.append("o");
			} else if(letter.equals("ś")){
				builder.append("s");
			} else if(letter.equals("ż")){
				builder.append("z");
			} else if(letter.equals("ź")){
				builder.append("z");
			} else {
				builder.append(letter);
			}
		}
		return builder.toString();
	}
}
