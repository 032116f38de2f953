/*
 * Starts the Spring Boot application; the example runner and the tests both start their context
 * through this class.
 */
package com.ai.bmg;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BmgApplication {

    public static void main(String[] args) {
        SpringApplication.run(BmgApplication.class, args);
    }
}
