package com.borland.security;

public class LOG {

    /**
      * Defines the logger for the Security infrastructure.
      * In addition this method registers the observer in the environment of the
      * instantiated ORB.
      *
      * @return LoggerObserverImpl the logger observer.
      */
    protected static com.mivotro.vbroker.Logging.LoggerObserverImpl getLoggerObserver(com.mivotro.vbroker.Logging.LogRegistry logRegistry, com.mivotro.vbroker.properties.PropertyManager p){

            if (!(logRegistry.isLoggingHandlerExist("secureLogger")))
            {

            //create basic logger
                com.mivotro.vbroker.Logging.BasicLoggingHandler handler = new com.mivotro.vbroker.Logging.BasicLoggingHandler(new StringBuffer()
                                                                                                                                        .append(logRegistry.getOrbAppName())
                                                                                                                                        .append("")
                                                                                                                                        .append(logRegistry.getOrbId())
                                                                                                                                        .append(".vbroker.log.default.filter.secure")
                                                                                                                                        .toString(), true, true, logRegistry);
                //register observer interested in "vbroker.log.default.filter.secure.enable"
                p.registerObserver(handler, "vbroker.log.default.filter.secure.enable", (short)0);
                //register observer interested in "vbroker.security.logLevel"
                p.registerObserver(handler, "vbroker.security.logLevel", (short)0);
                //register observer interested in "vbroker.log.default.filter.secure.logLevel"
                p.registerObserver(handler, "vbroker.log.default.filter.secure.logLevel", (short)0);
                //register observer interested in "log4j.logger.vbroker.log.default.filter.secure"
                p.registerObserver(handler, "log4j.logger.vbroker.log.default.filter.secure", (short)0, "getLogLevel", "");
                //finally register the handler in the logRegistry
                logRegistry.registerLoggingHandler("secureLogger", handler);
            }

            return logRegistry.getLogObserverInstance("secureLogger");
    }

    /**
      * Defines the logger for the Security infrastructure.
      * In addition this method registers the observer in the environment of the
      * instantiated ORB.
      *
      * @return LoggerObserverImpl the logger observer.
      */
    public static com.mivotro.vbroker.Logging.LoggerObserverImpl getLoggerObserver(com.mivotro.vbroker.orb.ORB orb, com.mivotro.vbroker.properties.PropertyManager p)
            throws org.omg.CORBA.ORBPackage.InvalidName{

        com.mivotro.vbroker.Logging.LogRegistry logRegistry =
                    (com.mivotro.vbroker.Logging.LogRegistry) orb.resolve_initial_references("VBLogRegistry");

        return getLoggerObserver(logRegistry, p);
    }

    /**
      * Defines the logger for the Security infrastructure.
      * In addition this method registers the observer in the environment of the
      * instantiated ORB.
      *
      * @return LoggerObserverImpl the logger observer.
      */
    public static com.mivotro.vbroker.Logging.LoggerObserverImpl getLoggerObserver(org.omg.CORBA.ORB orb)
            throws org.omg.CORBA.ORBPackage.InvalidName{

        com.mivotro.vbroker.properties.PropertyManager p =
                (com.mivotro.vbroker.properties.PropertyManager)orb.resolve_initial_references("VBPropertyManager");

        com.mivotro.vbroker.Logging.LogRegistry logRegistry =
                    (com.mivotro.vbroker.Logging.LogRegistry) orb.resolve_initial_references("VBLogRegistry");

        return getLoggerObserver(logRegistry, p);
    }

    /**
      * Defines the logger for the Security infrastructure.
      * In addition this method registers the observer in the environment of the
      * instantiated ORB.
      *
      * @return LoggerObserverImpl the logger observer.
      */
    public static com.mivotro.vbroker.Logging.LoggerObserverImpl getLoggerObserver(org.omg.PortableInterceptor.ORBInitInfo info)
            throws org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName{
        com.mivotro.vbroker.properties.PropertyManager p =
                (com.mivotro.vbroker.properties.PropertyManager)info.resolve_initial_references("VBPropertyManager");

        com.mivotro.vbroker.Logging.LogRegistry logRegistry =
                    (com.mivotro.vbroker.Logging.LogRegistry) info.resolve_initial_references("VBLogRegistry");

        return getLoggerObserver(logRegistry, p);
    }

    /**
      * Defines the logger for the Security infrastructure.
      * In addition this method registers the observer in the environment of the
      * instantiated ORB.
      *
      * @return LoggerObserverImpl the logger observer.
      */
    public static com.mivotro.vbroker.Logging.LoggerObserverImpl getLoggerObserver(org.omg.PortableInterceptor.ORBInitInfo info, com.mivotro.vbroker.properties.PropertyManager p)
            throws org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName{
        com.mivotro.vbroker.Logging.LogRegistry logRegistry =
                    (com.mivotro.vbroker.Logging.LogRegistry) info.resolve_initial_references("VBLogRegistry");

        return getLoggerObserver(logRegistry, p);
    }

}
