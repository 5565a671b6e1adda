/*
 * Dispatches Request objects to handler classes chosen by their CmdClass annotation. The
 * constructor filters a set of classes into an ordered registry once; each perform call then scans
 * that registry, creates a fresh handler instance for every class whose annotated Cmd equals the
 * request's, and returns the response. The array and performAll variants loop over the
 * single-request perform, so they share its null and no-match behaviour.
 */
package com.vellevel.framework.cmd;

import com.vellevel.framework.CommConst.ResultValue;
import com.vellevel.framework.annotation.CmdAnnotation;
import com.vellevel.framework.result.DefaultError;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class CmdManager {

    public abstract Response perform(Request request);

    public abstract Response[] perform(Request request[]);

    public abstract Response[] performAll();

    public abstract Class<?>[] getCmdClassList();

    public static class CmdManagerImpl extends CmdManager {

        private List<Class<?>> mClassList;
        private CmdManager mInstance;

        @SuppressWarnings("unchecked")
        public CmdManagerImpl(Set<Class<?>> classList) {
            loadClass(classList);
        }

        /**
         * Builds mClassList in the set's iteration order and ignores classes without CmdClass. The
         * first class seen for a Cmd is always kept; a later class for the same Cmd is kept only
         * if its own duplication flag is true. Example: A and B both declare G52C001; if A comes
         * first it is kept, and B is added only when B has duplication = true.
         */
        private void loadClass(Set<Class<?>> classList) {

            mClassList = new ArrayList<Class<?>>();
            List<Cmd> cmdList = new ArrayList<Cmd>();
            for (Class<?> clazz : classList) {

                System.out.println("loadClass() - class name : " + clazz.getName());
                if (clazz.getAnnotation(CmdAnnotation.CmdClass.class) != null
                        && clazz.getAnnotation(CmdAnnotation.CmdClass.class) instanceof CmdAnnotation.CmdClass) {

                    CmdAnnotation.CmdClass cmdClass = clazz.getAnnotation(CmdAnnotation.CmdClass.class);

                    if (cmdList.contains(cmdClass.value())) {
                        if (cmdClass.duplication()) {
                            mClassList.add(clazz);
                            cmdList.add(cmdClass.value());
                        }
                    } else {
                        mClassList.add(clazz);
                        cmdList.add(cmdClass.value());
                    }
                }
            }

            System.out.println("loadClass() - finish");
        }

        @Override
        public Response perform(Request request) {

            Response reponse = null;
            if (request != null && mClassList != null) {
                for (Class<?> clazz : mClassList) {
                    CmdAnnotation.CmdClass cmdClass = clazz
                            .getAnnotation(CmdAnnotation.CmdClass.class);
                    if (request.getCmd().equals(cmdClass.value())) {
                        try {
                            CmdIFace cmd = (CmdIFace) clazz.newInstance();
                            // the last handler's response is returned to the caller
                            reponse = cmd.perform(request);
                        } catch (InstantiationException e) {
                            // An instantiation failure is only printed; the loop moves on and
                            // reponse keeps whatever an earlier handler returned.
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        System.out.println("perform() - gid : "
                                + cmdClass.value().getGid() + ", cid : "
                                + cmdClass.value().cid + ", duplication : "
                                + cmdClass.duplication());
                    }
                }
            } else {
                reponse = new Response(null);
                reponse.setResult(ResultValue.ERROR);
                reponse.setError(DefaultError.ERROR_INVALID_PARAMETER);

            }

            return reponse;
        }

        @Override
        public Response[] performAll() {

            // Builds one request per Cmd constant, so responseArr[i] belongs to Cmd.values()[i];
            // entries are null for commands with no handler.
            Cmd[] cmdArr = Cmd.values();
            Response[] responseArr = new Response[cmdArr.length];
            for (int i = 0; i < cmdArr.length; ++i) {
                Response response = new Response(cmdArr[i]);
                response = perform(new Request(cmdArr[i]));
                responseArr[i] = response;
            }

            return responseArr;
        }

        @Override
        public Class<?>[] getCmdClassList() {

            // Returns a new array of the registered classes in registration order.
            return mClassList != null ? mClassList.toArray(new Class<?>[0]) : null;
        }

        @Override
        public Response[] perform(Request[] request) {
            // Returns null rather than an empty array when the input is null; otherwise results
            // line up by index with the requests.
            Response[] responseArr = null;
            if (request != null && mClassList != null) {
                responseArr = new Response[request.length];
                for (int i = 0; i < request.length; ++i) {
                    Response response = new Response(request[i].getCmd());
                    response = perform(request[i]);
                    responseArr[i] = response;

                }
            }
            return responseArr;
        }

    }
}
