/*
 * Application entry point. main builds a VTApp, whose constructor scans the command line and
 * creates the ControlPanel. runVT then loads GlobalState, logs the saved Version property and
 * shows the panel, and finally starts the MessageHandler with the panel's locale. An InternalError
 * or any Exception escaping startup is reported with a dxthreads prefix and ends the process with
 * status -1.
 */
import java.awt.Window;

/**

          operating parameters:

            [-p #]
  **/
  


      public class VTApp
      {
        private ControlPanel m_controlPanel = null;
        private GlobalState m_globalState = null;
        private int m_ETSocketNum = 0;

        public VTApp (String args[]) {
          String arg;
          for (int i = 0; i < args.length; i++) {
            arg = args[i];
            // -p consumes the next argument, which must parse as an integer; a non-numeric value
            // or a trailing -p throws, and main reports it as an unexpected exception.
            if (arg.equals ("-p")) {
              arg = args[++i];
              Integer.parseInt (arg); 
            } else {
              System.err.println ("illegal command line argument " + args[i]);
            }
          }

          m_controlPanel = new ControlPanel ();
        }

        public void runVT () {
          m_globalState = GlobalState.getInstance();

          Debug.out.println (m_globalState.m_savedState.getProperty ("Version"));
          m_controlPanel.setVisible (true);

          // Start up the message dispatcher
          new MessageHandler (ControlPanel.getInstance().getLocale());
        }
      
      public static void main(String[] arguments) {
            try {
            	(new VTApp (arguments)).runVT ();
            }
          catch (InternalError e)
          {
              String message = e.getMessage();
              // A message containing X11 after its first character is printed alone without a
              // stack trace; anything else gets the generic text and a trace.
              if (message != null  &&  e.getMessage().indexOf ("X11") > 0)
              {
                System.err.println ("dxthreads: " + message );
              }
              else
              {
              	System.err.println ("dxthreads: " + "Unexpected internal exception.");
              	e.printStackTrace();
              }
              System.exit(-1);
          }
          catch (Exception e)
          {
              String message = e.getMessage();
              if (message != null  &&  e.getMessage().indexOf ("X11") > 0)
              {
                System.err.println ("dxthreads: " + message );
              }
              else
              {
              	System.err.println ("dxthreads: " + "Unexpected internal exception.");
              	e.printStackTrace();
              }
              System.exit (-1);
          }
        }
      }
