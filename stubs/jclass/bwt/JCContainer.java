// Replacement for the jclass.bwt JCContainer class, written for this project (plain AWT).
package jclass.bwt;

public class JCContainer extends JCComponent
{
}
