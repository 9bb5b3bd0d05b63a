package com.borland.security.provider.authn;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 *
 * An implementation of {@link javax.security.auth.callback.CallbackHandler CallbackHandler} used
 * only if with a simple command line program.  The program must run in an interactive
 * mode where it is expecting the users to enter text in the console.
 * This handler will print out questions on System.out, and then read the
 * response from System.in.
 */
public class CmdLineCallbackHandler implements CallbackHandler
{
   private static BufferedReader _stdin;
   private static InputStream _stdinSource;

   /**
    * One reader of System.in for every handler and call, so no answer is lost in another
    * reader's buffer.
    */
   private static synchronized BufferedReader stdin() {
      if (_stdinSource != System.in) {
         _stdinSource = System.in;
         _stdin = new BufferedReader(new InputStreamReader(System.in));
      }
      return _stdin;
   }

   /**
    * This method simply invokes the appropriate output*() or get*() methods in this
    * class to handle each of the callbacks.
    *
    * @param callbacks the array of callbacks as passed to handle().
    * @exception IOException thrown if there is an I/O error reading input.
    * @exception javax.security.auth.callback.UnsupportedCallbackException thrown for an unrecognized callback.
    */
   public void handle(Callback[] callbacks)
      throws IOException, UnsupportedCallbackException {

      BufferedReader in = stdin();
      // Auto-flush acts only on println, so every print before reading input is followed by an
      // explicit flush.
      PrintWriter out = new PrintWriter(System.out, true);

      for (int i = 0; i < callbacks.length; i++) {
         if (callbacks[i] instanceof TextOutputCallback) {
            outputText((TextOutputCallback)callbacks[i], out);
         } else
         if (callbacks[i] instanceof ConfirmationCallback) {
            ConfirmationCallback callback = (ConfirmationCallback)callbacks[i];
            String choices = null;
            int optType = callback.getOptionType();
            if (optType == ConfirmationCallback.UNSPECIFIED_OPTION) {
               String[] options = callback.getOptions();
               if (options.length > 0) {
                  StringBuffer sb = new StringBuffer();
                  sb.append(options[0]);
                  for (int j = 1; j < options.length; j++)
                     sb.append("/" + options[j]);
                  choices = sb.toString();
               }
            } else
            if (optType == ConfirmationCallback.YES_NO_CANCEL_OPTION) {
               choices = "Yes/No/Cancel";
            } else
            if (optType == ConfirmationCallback.YES_NO_OPTION) {
               choices = "Yes/No";
            } else
            if (optType == ConfirmationCallback.OK_CANCEL_OPTION) {
               choices = "OK/Cancel";
            }
            // The default is selected first, so it stays in place when the answer matches no
            // option.
            callback.setSelectedIndex(callback.getDefaultOption());
            if (choices == null) {
               return;
            }
            int msgType = callback.getMessageType();
            String msg;
            if (msgType == ConfirmationCallback.WARNING) {
               msg = "Warning";
            } else
            if (msgType == ConfirmationCallback.ERROR) {
               msg = "Error";
            } else {
               msg = "Info";
            }
            // A custom option's default is shown by its text; any other default than OK, CANCEL or
            // YES is shown as [No].
            int idx = callback.getDefaultOption();
            if (optType == ConfirmationCallback.UNSPECIFIED_OPTION) {
               msg += ":" + callback.getPrompt() + " (" + choices + ") ? [" + callback.getOptions()[idx] + "] ";
            } else if (idx == ConfirmationCallback.OK) {
               msg += ":" + callback.getPrompt() + " (" + choices + ") ? [Ok] ";
            } else if (idx == ConfirmationCallback.CANCEL) {
               msg += ":" + callback.getPrompt() + " (" + choices + ") ? [Cancel] ";
            } else if (idx == ConfirmationCallback.YES) {
               msg += ":" + callback.getPrompt() + " (" + choices + ") ? [Yes] ";
            } else {
               msg += ":" + callback.getPrompt() + " (" + choices + ") ? [No] ";
            }
            out.print(msg);
            out.flush();
            msg = readLine(in);
            if (optType == ConfirmationCallback.UNSPECIFIED_OPTION) {
               String options[] = callback.getOptions();
               for (int j = 0; j < options.length; j++) {
                  // Matching is exact and case-sensitive. If several options are equal, the last
                  // one wins.
                  if (msg.equals(options[j])) {
                     callback.setSelectedIndex(j);
                  }
               }
               out.println();
               continue;
            }
            // Only the first letter of one of the option type's answers is checked, in either case.
            // Any other answer keeps the default.
            if (optType != ConfirmationCallback.OK_CANCEL_OPTION && (msg.startsWith("Y") || msg.startsWith("y"))) {
               callback.setSelectedIndex(ConfirmationCallback.YES);
            } else if (optType != ConfirmationCallback.OK_CANCEL_OPTION && (msg.startsWith("N") || msg.startsWith("n"))) {
               callback.setSelectedIndex(ConfirmationCallback.NO);
            } else if (optType != ConfirmationCallback.YES_NO_OPTION && (msg.startsWith("C") || msg.startsWith("c"))) {
               callback.setSelectedIndex(ConfirmationCallback.CANCEL);
            } else if (optType == ConfirmationCallback.OK_CANCEL_OPTION && (msg.startsWith("O") || msg.startsWith("o"))) {
               callback.setSelectedIndex(ConfirmationCallback.OK);
            }
         } else
         if (callbacks[i] instanceof NameCallback) {
            getName((NameCallback)callbacks[i], out, in);
         } else
         if (callbacks[i] instanceof PasswordCallback) {
            getPassword((PasswordCallback)callbacks[i], out, in);
         } else
         if (callbacks[i] instanceof ChoiceCallback) {
            selectChoice((ChoiceCallback)callbacks[i], out, in);
         } else
         if (callbacks[i] instanceof TextInputCallback) {
            TextInputCallback tcb = (TextInputCallback)callbacks[i];
            out.print(tcb.getPrompt() + ": ");
            out.flush();
            tcb.setText(readLine(in));
         } else {
            // Callbacks earlier in the array have already been handled when this is thrown.
            throw new UnsupportedCallbackException(callbacks[i],
                  "Unrecognized Callback");
         }
         out.flush();
      }
   }

   /**
    * Method to handle a TextOutputCallback. Print the text to the console, prefixed
    * according to the type of message.
    */
   protected void outputText(TextOutputCallback callback, PrintWriter out)
      throws IOException {

      // Message types other than the three known ones raise an IOException.
      switch (callback.getMessageType()) {
      case TextOutputCallback.INFORMATION:
         out.println(callback.getMessage());
         break;
      case TextOutputCallback.WARNING:
         out.println("WARNING: " + callback.getMessage());
         break;
      case TextOutputCallback.ERROR:
         out.println("ERROR: " + callback.getMessage());
         break;
      default:
         throw new IOException("Unsupported message type: " +
                               callback.getMessageType());
      }
   }

   /**
    * Method to handle a ChoiceCallback.
    */
   protected int selectChoice(ChoiceCallback callback, PrintWriter out,
         BufferedReader in)
      throws IOException {

      String[] choices = callback.getChoices();
      // -1 marks that no valid choice has been made yet and keeps the loop prompting.
      int selection = -1;

      do {
         for (int j=0; j<choices.length; j++)
            out.println("" + (j+1) + ". " + choices[j]);
         out.print(callback.getPrompt() + ": ");
         out.flush();
         String selectedStr = readLine(in);
         try {
            // Choices are numbered from 1, so "2" selects index 1; a number out of range prompts
            // again. Non-numeric input is matched against the choice text instead.
            selection = Integer.parseInt(selectedStr)-1;
         } catch (NumberFormatException ignored) {
            for (int j=0; j<choices.length; j++)
               if (choices[j].equals(selectedStr))
                  selection = j;
         }
         if (selection < 0 || selection >= choices.length) {
            out.println("Invalid choice. Please choose again.");
            selection = -1;
         }
      }
      while (selection == -1);
      callback.setSelectedIndex(selection);
      return selection;
   }

   /**
    * The next answer, trimmed; the end of the input is an EOFException.
    */
   private static String readLine(BufferedReader in)
      throws IOException {

      String line = in.readLine();
      if (line == null) {
         throw new EOFException("End of input");
      }
      return line.trim();
   }

   /**
    * Method to handle a NameCallback.
    */
   protected String getName(NameCallback callback, PrintWriter out,
         BufferedReader in)
      throws IOException {

      out.print(callback.getPrompt() + ": ");
      out.flush();
      String value = readLine(in);
      callback.setName(value);
      return value;
   }

   /**
    * Method to handle a PasswordCallback. Prompt the user on the console
    * to enter a password. Return the input as an array of chars.
    */
   protected char[] getPassword(PasswordCallback callback, PrintWriter out,
         BufferedReader in)
      throws IOException {

      char value[];

      out.print(callback.getPrompt() + ": ");
      out.flush();
      // A console reads the password without echoing it; other input is read through the same
      // line reader as the other answers.
      value = System.console() != null ? System.console().readPassword() : getNativePassword(in).toCharArray();
      callback.setPassword(value);
      out.println();
      return value;
   }

   String getNativePassword(Reader in)
      throws IOException {

      String pswd;
      char[] pswdChars = readPassword(in);
      if (pswdChars == null) {
         // empty input - just return '\n'
         pswdChars = new char[2];
         pswdChars[0] = '\n';
         pswdChars[1] = 0;
      }
      pswd = new String(pswdChars);
      return pswd;
   }

   private char[] readPassword(Reader in)
      throws IOException {

      char[] lineBuffer;
      char[] buf;
      buf = lineBuffer = new char[128];
      int room = buf.length;
      int offset = 0;
      int b;
      loop:
         while (true) {
            b = in.read();
            switch(b) {
               case -1:
               case '\n':
                  break loop;
               case '\r':
                  // A '\r' followed by '\n' or end of stream ends the line. Any other following
                  // byte is pushed back, so it is read again on the next pass.
                  int c2 = in.read();
                  if ((c2 == '\n') || (c2 == -1)) {
                     break loop;
                  }
                  // The stream is wrapped only once, so the byte can be unread.
                  if (!(in instanceof PushbackReader)) {
                     in = new PushbackReader(in);
                  }
                  ((PushbackReader)in).unread(c2);
                  // a lone '\r' is kept as part of the password
               default:
                  // When the buffer is full, grow it by 128 chars: at offset 128 the new array
                  // holds 256 and room becomes 127, leaving space for the char stored below. The
                  // old buffer is blanked so no copy of the typed chars is left in it.
                  if (--room < 0) {
                     buf = new char[offset + 128];
                     room = buf.length - offset - 1;
                     System.arraycopy(lineBuffer, 0, buf, 0, offset);
                     Arrays.fill(lineBuffer, ' ');
                     lineBuffer = buf;
                  }
                  buf[offset++] = (char)b;
                  break;
            }
         }
      // Returning null rather than an empty array lets the caller substitute its own value for an
      // empty line.
      if (offset == 0) {
         return null;
      }
      // The result is copied to exactly the number of chars read, and the work buffer is then
      // blanked.
      char[] ret = new char[offset];
      System.arraycopy(buf, 0, ret, 0, offset);
      Arrays.fill(buf, ' ');
      return ret;
   }

}
