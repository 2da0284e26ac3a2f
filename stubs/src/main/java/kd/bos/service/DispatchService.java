package kd.bos.service;

/**
 * Stand-in for the platform's remote dispatch service: calls a method of a service class in the
 * app it was looked up for.
 */
public interface DispatchService {

    Object invoke(String className, String serviceName, String methodName, Object... args);
}
