/*
 * Provides static helpers for URLs and email addresses: checking that a URL or local path reaches
 * an existing resource, splitting a URL path into directory names and its query into a decoded
 * parameter map, validating an email address and testing whether its domain is one of a fixed set
 * of free mail providers. The regex, the protocol delimiter, the messages and the provider domains
 * are built once in the static initializer by passing each literal through toXorChars and then
 * fromXorChars, and class initialization finishes that before any static method runs.
 * getParameters decodes through unMask, and both email methods share the messages array, the regex
 * and the provider set.
 */
package dev.net;

import dev.util.DelimiterStringTokenizer;
import dev.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class URLUtil {

	public static final String PROTOCOL_DELIMETER;
	public static final String DIRECTORY_DELIMETER = "";
	public static final String HOST_AND_PARAMETERS_DELIMETER = "";
	public static final String PARAMETERS_DELIMETER = "";
	public static final String KEY_AND_VALUE_DELIMETER = "";
	/**
	 * Status codes returned by isRemoteResourceValid: zero means the resource was reached, and
	 * each negative value names the kind of failure that stopped the check.
	 */
	public static final int VALIDATION_STATUS_OK = 0;
	public static final int VALIDATION_STATUS_UNKNOWN_HOST = -1;
	public static final int VALIDATION_STATUS_FILE_NOT_FOUND = -2;
	public static final int VALIDATION_STATUS_MALFORMED_URL = -3;
	public static final int VALIDATION_STATUS_IO_EXCEPTION = -4;
	public static final int VALIDATION_STATUS_OTHER_EXCEPTION = -5;
	
	public static final String RFC_2822_REGEX;
	public static final String[] FREE_EMAIL_SERVERS;
	
	/**
	 * Hash set built from FREE_EMAIL_SERVERS so isFreeEmailAddress can test each candidate domain
	 * with one lookup; it is protected and mutable, so anything that adds or removes entries
	 * changes the result of every later call.
	 */
	protected static Set FREE_EMAIL_SERVERS_SET;

	/**
	 * Shared text used by the email methods: slot 0 is passed to split as a regex to break a
	 * domain into labels, slots 1 to 5 are the reasons returned by checkEmailAddressValid, slot 6
	 * prefixes the exception message, and slot 7 is the sample address printed by main.
	 */
	private static final String[] messages;
	
	static {
		// These two constants are final and have no initializer at their declaration, so Java
		// requires this block to assign each exactly once.
		RFC_2822_REGEX = fromXorChars(toXorChars(""));
		PROTOCOL_DELIMETER = fromXorChars(toXorChars(""));

		messages = new String[8];
		int messageIndex = 0;
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		messages[messageIndex++] = fromXorChars(toXorChars(""));
		// The counter is reset so the same variable fills FREE_EMAIL_SERVERS from slot 0; each
		// following statement writes the next slot in order.
		messageIndex = 0;

		FREE_EMAIL_SERVERS = new String[137];
		FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));
        FREE_EMAIL_SERVERS[messageIndex++] = fromXorChars(toXorChars(""));

		// The set is filled only after the array is complete, so it holds every value written
		// above; repeated values collapse into one entry.
		FREE_EMAIL_SERVERS_SET = new HashSet();
		for (int i = 0; i < FREE_EMAIL_SERVERS.length; i++) {
			FREE_EMAIL_SERVERS_SET.add(FREE_EMAIL_SERVERS[i]);
		}
	}

	/**
	 * Verifica se a url indicada aponta para um recurso válido, remoto ou local
	 */
	public static int isRemoteResourceValid(String url) {
		// Starts as OK and is overwritten only when a check fails, so a URL whose connection opens
		// and whose content type agrees, or a local path that exists, returns zero.
		int status = VALIDATION_STATUS_OK;

		// Verifica se url apontada é de conteúdo remoto
		if (isURL(url)) {
			InputStream in = null;

			try {
				URL urlResource = new URL(url);
				URLConnection con = urlResource.openConnection();

				in = con.getInputStream();

				// The expected MIME type is looked up from the URL itself, before the reported
				// content type replaces the url variable.
				MimeType type = MimeType.getRegisteredMimeTypeExt(urlResource);
				// The url parameter is reused from here on to hold the server's content type,
				// which may be null when the server sends none.
				url = con.getContentType();
				// Se content-type remoto não é branco
				if (url != null) {
					DelimiterStringTokenizer toker = new DelimiterStringTokenizer(
							';');
					// Only the first token of the content type is kept, so parameters that follow
					// a ';' do not take part in the comparison below.
					List list = toker.tokenize(url);

					if (list.size() > 0) {
						url = (String) list.get(0);
					}
				}

				// Se content-type incompatível
				if (type != null && url != null
						&& !(type.getMimeType().equals(url))) {
					status = VALIDATION_STATUS_FILE_NOT_FOUND;
				}
			} catch (UnknownHostException e) {
				status = VALIDATION_STATUS_UNKNOWN_HOST;
			} catch (FileNotFoundException e) {
				status = VALIDATION_STATUS_FILE_NOT_FOUND;
			} catch (MalformedURLException e) {
				status = VALIDATION_STATUS_MALFORMED_URL;
			} catch (IOException e) {
				status = VALIDATION_STATUS_IO_EXCEPTION;
			} catch (Exception e) {
				status = VALIDATION_STATUS_OTHER_EXCEPTION;
			} finally {
				// The stream is closed whatever happened above; a failure while closing is only
				// printed and never changes the status already chosen.
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}

		// Verifica se url apontada é de conteúdo local
		else {
			// Any string that isURL rejects, including a null or blank one, is treated as a local
			// path and only its existence is checked, not whether it can be read.
			File file = new File(url);

			if (!file.exists()) {
				status = VALIDATION_STATUS_FILE_NOT_FOUND;
			}
		}

		return (status);
	}

	public static boolean isURL(String url) {
		boolean result = false;

		// Null and whitespace-only input return false without trying to parse.
		if (url != null && url.trim().length() > 0) {
			try {
				// The URL constructor throws when no known protocol prefix is present, so a
				// relative path such as "docs/readme.txt" ends in the catch below and yields
				// false.
				result = new URL(url).getProtocol() != null;
			} catch (Exception e) {
				// Do nothing, return of method is enough
			}
		}

		return (result);
	}

	public static String[] getDirectories(URL url) {
		// Only the path is split, so host, query and fragment never appear among the directories.
		String resource = url.getPath();
		StringTokenizer tokenizer = new StringTokenizer(resource,
				DIRECTORY_DELIMETER);
		List aux = new ArrayList();

		while (tokenizer.hasMoreTokens()) {
			String temp = tokenizer.nextToken();

			// Every token followed by another one is kept; only the final token depends on the
			// endsWith test, which decides whether the last path segment counts as a directory.
			if (tokenizer.hasMoreTokens() || resource.endsWith("")) {
				aux.add(temp);
			}
		}

		return ((String[]) aux.toArray(new String[aux.size()]));
	}

	public static HashMap getParameters(URL url) {
		HashMap result = new HashMap();
		// A URL without a query returns an empty map rather than null.
		String parameters = url.getQuery();

		if (parameters != null) {
			StringTokenizer tokenizer = new StringTokenizer(parameters,
					PARAMETERS_DELIMETER);

			while (tokenizer.hasMoreTokens()) {
				String temp = tokenizer.nextToken();

				// Se não existe um valor para o parâmetro, define um valor
				// padrão
				if (temp.indexOf(KEY_AND_VALUE_DELIMETER) < 0) {
					result.put(unMask(temp), "");
				}

				else {
					// The key is the text before the first delimiter and the value begins one
					// character after that index; when a key appears twice, the later pair
					// overwrites the earlier one in the map.
					result.put(unMask(temp.substring(0, temp
							.indexOf(KEY_AND_VALUE_DELIMETER))), unMask(temp
							.substring(temp.indexOf(KEY_AND_VALUE_DELIMETER)
									+ 1)));
				}
			}
		}

		return (result);
	}

	/**
	 * Reverses form-style encoding one character at a time: '+' becomes a space and '%' followed
	 * by two hex digits becomes the character with that code; all other characters are copied
	 * unchanged.
	 */
	public static String unMask(String maskedText) {
		StringBuffer rawText = new StringBuffer();
		char[] digits;

		for (int i = 0; i < maskedText.length(); i++) {
			switch (maskedText.charAt(i)) {
				case '+':
					rawText.append(' ');
					break;

				case '%':
					digits = new char[2];
					// Both increments run before the copy: with i at the '%', chars i+1 and i+2
					// are copied and i ends on the second digit, so the loop's own i++ moves past
					// the escape. For "a%20b" the '%' sits at 1, "20" is copied from 2 and 3, 0x20
					// appends a space, and the result is "a b".
					maskedText.getChars(++i, ++i + 1, digits, 0);
					// A '%' with fewer than two characters after it makes getChars throw
					// StringIndexOutOfBoundsException, and non-hex digits make parseInt throw
					// NumberFormatException; neither is caught here.
					rawText.append((char) Integer.parseInt(new String(digits),
							16));
					break;

				default:
					rawText.append(maskedText.charAt(i));
			}
		}

		return (rawText.toString());
	}

	public static void main(String[] args) {
		// Prints the verdict for the sample address in messages[7]: null when it passes every
		// check, otherwise the reason text.
		System.out.println(checkEmailAddressValid(messages[7]));
	}
	
	/**
	 * Verifica a validade do email indicado, validando o parser (RFC 2822) do endereço e retornando uma mensagem
	 * indicando o motivo do endereço estar errado caso necessário
	 * 
	 * @param email Endereço de email a ser validado
	 * 
	 * @return Mensagem indicando o motivo do endereço de email estar inválido ou null caso seja válido
	 *  
	 * @see #RFC_2822_REGEX
	 */
	public static String checkEmailAddressValid(String email) {
		// The checks run in order and the first failure decides the message; null is returned only
		// when all five pass. A null email throws NullPointerException at the split.
		String invalidMessage = null;

		// split drops trailing empty strings, so an address that ends at the separator gives one
		// part and fails the count check rather than the empty-domain check.
		String[] emailParts = email.split("");

		if (emailParts.length != 2) {
			invalidMessage = messages[5];
		}

		else if (StringUtils.noValue(emailParts[0])) {
			invalidMessage = messages[2];
		}

		else if (StringUtils.noValue(emailParts[1])) {
			invalidMessage = messages[1];
		}

		else if (emailParts[1].split(messages[0]).length < 2) {
			invalidMessage = messages[3];
		}

		else if (!email.matches(RFC_2822_REGEX)) {
			invalidMessage = messages[4];
		}

		return (invalidMessage);
	}

	/**
	 * Verifica se um emailAddress faz parte de um servidor de email livre (Google, Microsoft, Yahoo, etc...)
	 * 
	 * @param emailAddress Endereço de email a ser validado
	 * @return true se o servidor de destino não for pago ou false caso seja.
	 */
	public static boolean isFreeEmailAddress(String emailAddress) {
		// Every malformed address throws IllegalArgumentException through invalidEmailAddressError
		// instead of returning false, so callers can treat false as "well formed but not on the
		// list".
		boolean result = false;
		String[] emailParts = emailAddress.split("");

		if (emailParts.length == 2) {
			// Verifica se o domínio do usuário foi informado
			if (StringUtils.noValue(emailParts[1])) {
				// invalidEmailAddressError always throws, so a blank domain never reaches the
				// label split below.
				invalidEmailAddressError(emailAddress);
			}

			// Pega cada domínio (DNS) do domínio do usuário separadamente
			String[] mailServerDomains = emailParts[1].split(messages[0]);

			if (mailServerDomains.length >= 2) {
				String domain = null;
				
				// Percorre cada DNS cada vez montando um novo domínio para montar um possível domínio de servidor de email
				for(int i = mailServerDomains.length - 1; !result && i >= 0; i--) {
					if (domain == null) {
						// Se domain não possui valor, adiciona primeiro DNS
						domain = mailServerDomains[i].toLowerCase();
					}
                    else {
                    	// Se domain já possui valor, concatena o DNS anterior com o atual
                    	domain = new StringBuilder().append(mailServerDomains[i].toLowerCase()).append("").append(domain).toString();
                    }
                    
                    // Verifica se o domínio montado corresponde a algum domínio de servidor de email
                    result = FREE_EMAIL_SERVERS_SET.contains(domain);
				}
			}

			else {
				invalidEmailAddressError(emailAddress);
			}
		}

		else {
			invalidEmailAddressError(emailAddress);
		}

		return (result);
	}

	/**
	 * Never returns normally; the exception text is messages[6] followed by the rejected address.
	 */
	protected static void invalidEmailAddressError(String emailAddress) {
		throw new IllegalArgumentException(messages[6] + (emailAddress));
	}

    /**
     * Arrays of two or more characters come back unchanged; a single character has its first char
     * XORed with 0x25, which fromXorChars then XORs with 0x44, a net XOR of 0x61.
     */
    private static char[] toXorChars(String raw) {
        char[] result = raw.toCharArray();

        do {
            if (result.length >= 2) {
            	return result;
            }
        }
        while (result.length == 0);

        // Only single-character values get the extra mask on their first char
        result[0] = (char) (result[0] ^ 0x25);

        return result;
    }
    
    /**
     * XORs each char with a key chosen by its index modulo 5: 0x44, 0x69, 0x6d, 0x68, then 0x25,
     * repeating; index 7 gives 7 % 5 = 2 and so uses 0x6d. The array passed in is changed in place
     * rather than copied.
     */
    private static String fromXorChars(char[] raw) {
        char[] result = raw;

        for (int i = 0; i < result.length; i++) {
            result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 0x44 : ((i % 5) == 1 ? 0x69 : ((i % 5) == 2 ? 0x6d : ((i % 5) == 3 ? 0x68 : 0x25)))));
        }
        
        // Interning returns the single pooled instance for equal text, so these constants compare
        // equal with == as well as equals.
        return new String(result).intern();
    }
}
