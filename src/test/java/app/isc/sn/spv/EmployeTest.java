/*
 * Checks that the pseudo-login M12P345 yields employer id 12 and employee id 345 through Employe's
 * two parsing methods.
 */
package app.isc.sn.spv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.isc.sn.spv.Models.Employe;

public class EmployeTest {

    @Test
    public void thePseudoLoginGivesTheEmployerAndEmployeeIds() {
        Employe employe = new Employe("Diop", "M12P345", "awa2026");

        assertEquals(12, employe.getIDEmployeurFromPseudoLogin(employe.getPseudoLogin()));
        assertEquals(345, employe.getIDSalarieFromPseudoLogin(employe.getPseudoLogin()));
    }
}
